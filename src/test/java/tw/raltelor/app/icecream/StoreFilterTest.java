package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The area and category wheels of the store lists' filter dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoreFilterTest {
	@Test
	public void areaAndCategoryNarrowTheListAndUnsetWidensItAgain() {
		StoreTab.open();
		Activity list = StoreTab.list(R.id.store_nearby);
		assertEquals(4, stores(list).size());
		filter(list, 1, 1); // 大安區, 冰品
		assertEquals(List.of("義式冰淇淋"), stores(list));
		filter(list, 0, 2); // any area, 咖啡甜點
		assertEquals(List.of("咖啡甜點"), stores(list));
		filter(list, 0, 0);
		assertEquals(4, stores(list).size());
	}

	/** Opens the dialog, taps each wheel that many items below its centre and confirms. */
	private static void filter(Activity list, int area, int category) {
		list.findViewById(R.id.actionbar_filter).performClick();
		AppHost.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap((WheelView) dialog.findViewById(R.id.filter_area), 3, area);
		tap((WheelView) dialog.findViewById(R.id.filter_name), 4, category);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static void tap(WheelView wheel, int shown, int items) {
		float y = wheel.getHeight() / 2f + items * wheel.getHeight() / (float) shown;
		long at = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, y, 0));
		assertEquals(items, wheel.getCurrentItem());
	}

	/** The first line of each store row (the row after the pull header is the ad banner). */
	private static List<String> stores(Activity list) {
		ListView rows = list.findViewById(R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 2; i < rows.getCount() - 1; i++) out.add(StoreTab.text(StoreTab.row(list, i), R.id.store_name));
		return out;
	}
}
