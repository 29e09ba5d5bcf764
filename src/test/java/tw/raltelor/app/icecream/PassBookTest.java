/*
 * Robolectric tests of the passbook opened from the theme home. ThemeTab opens the home, lists the
 * rows and returns the shown screen. filter picks an item in the type dialog and reloads, and open
 * taps a row and returns the pass screen. A pass has a front and a back view, swapped by the info
 * buttons. Removal is checked on the guest account so the seeded passes stay.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridetia.listview.PassBookContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** My passes (home passbook button): the list, its type filter, a pass's two sides, its QR code and removal. */
@RunWith(RobolectricTestRunner.class)
public class PassBookTest {
	/**
	 * Picks a type in the filter dialog, then idles so the filtered rows load.
	 */
	private static void filter(ThemePassBookListViewActivity list, int item) {
		list.findViewById(R.id.actionbar_filter).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Before idle, the ListView's count must still match its adapter's count, so the rows
		// already shown keep a list that matches them.
		ListView rows = list.findViewById(R.id.list); // until the new rows come, the shown ones keep their list
		assertEquals(rows.getCount(), rows.getAdapter().getCount());
		AppHost.idle();
	}

	private static ThemePassBookContentActivity open(ThemePassBookListViewActivity list, int index) {
		ThemeTab.row(list, index).performClick();
		return ThemeTab.shown();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void passesFilteredByTypeOpenWithTheirTemplateFlipAndShowTheQrCode() {
		ThemeTab.home().btn_passbook.performClick();
		ThemePassBookListViewActivity list = ThemeTab.shown();
		assertTrue(ThemeTab.rows(list).get(0).startsWith("咖啡集點卡 已集 6 / 10 點"));
		// Filter items: 不過濾, 員工證, 指定電影場次票券, 團體票券, 兌換券, 集點券; then a view only that type's template has.
		int[][] templates = {{1, R.id.name_value}, {4, R.id.title_str}, {5, R.id.title_str1}, {3, R.id.price_str}};
		ThemePassBookContentActivity pass = null;
		for (int[] template : templates) {
			filter(list, template[0]);
			assertEquals(1, ThemeTab.rows(list).size());
			pass = open(list, 0);
			assertNotNull(pass.findViewById(template[1]));
			// Item 5 (集點券) is the points card, which also shows its description.
			if (template[0] == 5) assertEquals("每消費一杯咖啡累積一點。", text(pass.mFrontView, R.id.description));
			if (template[0] != 3) pass.findViewById(R.id.actionbar_back).performClick();
		}
		assertEquals("NT$ 1,200 / 4 人", text(pass.mFrontView, R.id.price_str));

		// The info button hides the front and shows the back with its log text and the terms
		// WebView. btn_info on the back turns it over again.
		pass.findViewById(R.id.actionbar_info).performClick();
		AppHost.idle();
		assertEquals(View.GONE, pass.mFrontView.getVisibility());
		assertEquals(View.VISIBLE, pass.mBackView.getVisibility());
		assertEquals("1. 2024-05-03 購票\n", text(pass.mBackView, R.id.logs_TextView));
		assertTrue(shadowOf((WebView) pass.mBackView.findViewById(R.id.eula_WebView)).getLastLoadDataWithBaseURL().data.contains("團體票需同時入場"));
		pass.mBackView.findViewById(R.id.btn_info).performClick();
		AppHost.idle();
		assertEquals(View.VISIBLE, pass.mFrontView.getVisibility());
		assertEquals(View.GONE, pass.mBackView.getVisibility());

		pass.mFrontView.findViewById(R.id.qrcode_image).performClick();
		// Clicking the QR image opens a dialog whose text shows the pass code.
		assertEquals("GROUP-0003", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.qrcode));
	}

	/** In ad mode the banner and the pass cards keep their own views as the list scrolls down and back. */
	@Test
	public void adModeBannerAndPassCardsKeepTheirViewsWhileScrolling() {
		ThemeTab.home().btn_passbook.performClick();
		ThemePassBookListViewActivity list = ThemeTab.shown();
		// true turns on the adapter's ad mode; List_PassInfo is read by reflection so the cards
		// are the activity's own passes.
		ListView rows = AppHost.scrolled(list, new PassBookContentAdapter(list,
				ReflectionHelpers.getField(list, "List_PassInfo"), true, 400, ImageLoader.getInstance()));
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	/** The guest's own pass, so the seeded account's passes stay. */
	@Test
	public void aPassIsRemovedOnlyAfterConfirming() {
		// The guest account has exactly one pass.
		ThemeTab.home("guest", "guest1234").btn_passbook.performClick();
		ThemePassBookListViewActivity list = ThemeTab.shown();
		assertEquals(1, ThemeTab.rows(list).size());
		ThemePassBookContentActivity pass = open(list, 0);
		assertEquals("海底探險", text(pass.mFrontView, R.id.name1));

		// The remove button asks first: the negative button keeps the pass shown.
		pass.mFrontView.findViewById(R.id.btn_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(ThemeTab.shows(pass));
		pass.mFrontView.findViewById(R.id.btn_back).performClick();
		// The positive button removes it and returns to the list, which is then empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(ThemeTab.shows(list));
		assertEquals(0, ThemeTab.rows(list).size());
	}
}
