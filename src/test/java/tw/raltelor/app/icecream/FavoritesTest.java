package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalladex.api.MemberController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The favourites, opened from the store menu's info button as a screen of their own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FavoritesTest {
	@Test
	public void favouriteOpensItsStoreAndBackReturnsToTheList() {
		StoreTab.open();
		FavoriteActivityGroup group = favourites();
		Activity list = AppHost.current(group);
		assertEquals(View.GONE, list.findViewById(R.id.relativeLayout_no_data).getVisibility());
		assertEquals("義式冰淇淋", StoreTab.text(StoreTab.row(list, 1), R.id.store_name)); // the seeded favourite
		StoreTab.tap(list, 1);
		Activity page = AppHost.current(group);
		assertEquals("冰淇淋小站", StoreTab.text(page.getWindow().getDecorView(), R.id.store_name));
		assertEquals("取消最愛", StoreTab.text(page.getWindow().getDecorView(), R.id.store_favorite));
		page.findViewById(R.id.store_favorite).performClick();
		page.findViewById(R.id.actionbar_back).performClick();
		AppHost.idle();
		assertTrue(list.getWindow().getDecorView().isAttachedToWindow());
		assertEquals(View.VISIBLE, list.findViewById(R.id.relativeLayout_no_data).getVisibility()); // reloaded without it
		MemberController.setFavorite("store", "1"); // the seeded favourite back for the other tests
	}

	/** Back from a store reloads the list; until the reload is shown, it keeps the rows it drew. */
	@Test
	public void backFromAStoreReloadsTheList() {
		StoreTab.open();
		FavoriteActivityGroup group = favourites();
		Activity list = AppHost.current(group);
		StoreTab.tap(list, 1);
		AppHost.current(group).findViewById(R.id.actionbar_back).performClick();
		ListView rows = list.findViewById(R.id.list);
		for (int y = 300; y >= 100; y -= 100) // the user swipes the list up before the reload is shown
			rows.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		AppHost.idle();
		assertEquals("義式冰淇淋", StoreTab.text(StoreTab.row(list, 1), R.id.store_name));
	}

	@Test
	public void noFavouritesShowsTheEmptyPanel() {
		StoreTab.open("guest", "guest1234");
		Activity list = AppHost.current(favourites());
		assertEquals(View.VISIBLE, list.findViewById(R.id.relativeLayout_no_data).getVisibility());
	}

	private static FavoriteActivityGroup favourites() {
		StoreTab.menu.findViewById(R.id.actionbar_info).performClick();
		return (FavoriteActivityGroup) AppHost.next();
	}
}
