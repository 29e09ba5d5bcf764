package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.api.MiscController;
import com.jalladex.api.datastructure.StoresInfoSimple;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridetia.listview.StoreContentAdapter;
import com.pridetia.listview.StoreFoodMapContentAdapter;
import com.pridetia.listview.StoreFreeContentAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The store tab's lists, opened from its menu (and the UMC special list from the home menu). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoreListsTest {
	/** Nearby, promotions, food prizes and night markets all list through getStores, each its own kind. */
	@Test
	public void eachStoreKindListsItsOwnStoresAndOpensOne() {
		StoreTab.open();
		Object[][] kinds = {{R.id.store_nearby, "附近店家", "冰淇淋小站"}, {R.id.store_promote, "優惠推薦", "推薦甜點坊"},
				{R.id.store_foodprize, "得獎美食", "金獎牛肉麵"}, {R.id.store_night_market, "夜市小吃", "饒河胡椒餅"}};
		for (Object[] kind : kinds) {
			Activity list = StoreTab.list((Integer) kind[0]);
			assertEquals(kind[1], StoreTab.text(list.getWindow().getDecorView(), R.id.actionbar_logo_textView));
			StoreTab.tap(list, 2); // row 1 is the ad banner
			Activity page = AppHost.current(StoreTab.group());
			assertEquals(kind[2], StoreTab.text(page.getWindow().getDecorView(), R.id.store_name));
			page.findViewById(R.id.actionbar_back).performClick();
			assertTrue(list.getWindow().getDecorView().isAttachedToWindow());
			StoreTab.group().back();
		}
	}

	@Test
	public void loadMoreAsksTheNextPageAndPullingReloadsTheFirst() {
		StoreTab.open();
		ListView rows = StoreTab.list(R.id.store_nearby).findViewById(R.id.list);
		int count = rows.getCount();
		assertEquals(7, count); // header, banner, the four nearby stores, footer
		View more = ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0);
		assertEquals("載入更多", ((TextView) more).getText().toString());
		more.performClick();
		AppHost.idle();
		assertEquals(count, rows.getCount()); // page 1 lies past the four stores: nothing repeats
		long at = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(at, at + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		AppHost.idle();
		assertEquals(count, rows.getCount());
		assertTrue(AppHost.screen(rows).contains("最後更新"));
		// Back on the tab the list reloads; until it is shown the list's adapter keeps what the list shows.
		StoreTab.main.getTabHost().setCurrentTab(0);
		StoreTab.main.getTabHost().setCurrentTab(1);
		assertEquals(rows.getCount(), rows.getAdapter().getCount());
		AppHost.idle();
		assertEquals(count, rows.getCount());
	}

	/** The session has ended, so no ad comes: the list still opens, its banner empty and opening nothing. */
	@Test
	public void listOpensWithAnEmptyBannerWhenNoAdComes() {
		StoreTab.open();
		MiscController.logout();
		Activity list = StoreTab.list(R.id.store_nearby);
		assertEquals(3, ((ListView) list.findViewById(R.id.list)).getCount()); // header, banner, footer
		StoreTab.tap(list, 1);
		assertEquals(1, StoreTab.main.getTabHost().getCurrentTab());
	}

	/** Enter lists the first page of matches and load more goes on after it; a food map match is no store to open. */
	@Test
	public void searchListsEachMatchOnceAndAFoodMapMatchStaysInTheDialog() {
		StoreTab.open();
		ListView found = search(StoreTab.list(R.id.store_nearby), "台北");
		assertEquals(6, found.getAdapter().getCount()); // header, the four nearby stores, footer
		((ViewGroup) found.getAdapter().getView(5, null, found)).getChildAt(0).performClick();
		AppHost.idle();
		assertEquals(6, found.getAdapter().getCount());
		StoreTab.group().back();
		found = search(StoreTab.list(R.id.store_foodmap), "冰");
		found.performItemClick(null, 1, 1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Types the keyword into the list's search dialog and presses Enter; returns the dialog's list. */
	private static ListView search(Activity list, String keyword) {
		list.findViewById(R.id.actionbar_search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = dialog.findViewById(R.id.search_keyword_editText);
		field.setText(keyword);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return dialog.findViewById(R.id.list);
	}

	/** In ad mode the banner and the photo or coupon rows keep their own views as the lists scroll down and back. */
	@Test
	public void adModeBannerAndFoodMapOrCouponRowsKeepTheirViewsWhileScrolling() {
		StoreTab.open();
		Activity list = StoreTab.list(R.id.store_foodmap);
		ListView rows = AppHost.scrolled(list, new StoreFoodMapContentAdapter(list,
				ReflectionHelpers.getField(list, "foodmap_info"), true, ImageLoader.getInstance()));
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
		StoreTab.group().back();
		list = StoreTab.list(R.id.store_free);
		rows = AppHost.scrolled(list, new StoreFreeContentAdapter(list,
				ReflectionHelpers.getField(list, "coupon_info"), true, ImageLoader.getInstance()));
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	/** A store row reused from a store without a distance shows the next store's badge; a closed list stops turning its ads. */
	@Test
	public void reusedStoreRowShowsItsBadgeAndAClosedListStopsItsAds() {
		StoreTab.open();
		Activity list = StoreTab.list(R.id.store_nearby);
		ListView rows = list.findViewById(R.id.list);
		StoreContentAdapter stores = (StoreContentAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		List<StoresInfoSimple> shown = ReflectionHelpers.getField(list, "store_info");
		shown.get(2).distance = ""; // a store sent without its distance, then one with it
		View row = stores.getView(3, stores.getView(2, null, rows), rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.relativelayout_distance).getVisibility());
		StoreTab.group().back();
		StoreTab.list(R.id.store_promote); // the menu's next list takes this one's place
		int ad = stores.mCounter;
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
		assertEquals(ad, stores.mCounter);
	}

	@Test
	public void adBannerRowOpensItsAdInTheThemeTab() {
		StoreTab.open();
		StoreTab.tap(StoreTab.list(R.id.store_nearby), 1);
		assertEquals(0, StoreTab.main.getTabHost().getCurrentTab());
		Activity ad = AppHost.current(ThemePavilionsActivityGroup.group);
		assertTrue(ad instanceof ThemeGrouponContentActivity);
		assertTrue(AppHost.screen(ad.getWindow().getDecorView()).contains("冰淇淋十球券"));
	}

	@Test
	public void foodMapPhotoIsLikedAndLeadsToItsStore() {
		StoreTab.open();
		Activity list = StoreTab.list(R.id.store_foodmap);
		int at = position(list, R.id.stuff_photo_title_textView, "開心果冰淇淋");
		assertEquals("+1 讚", StoreTab.text(StoreTab.row(list, at), R.id.btn_Like));
		StoreTab.row(list, at).findViewById(R.id.btn_Like).performClick();
		AppHost.idle();
		assertEquals("已讚", StoreTab.text(StoreTab.row(list, at), R.id.btn_Like));
		StoreTab.row(list, at).findViewById(R.id.cb_stuff_description).performClick();
		assertTrue(StoreTab.shown().contains("冰淇淋小站"));
	}

	@Test
	public void couponOpensItsGrouponPageAndAStoreOfferOpensItsStore() {
		StoreTab.open();
		Activity list = StoreTab.list(R.id.store_free);
		StoreTab.row(list, position(list, R.id.title, "雪花冰折價券")).findViewById(R.id.image).performClick();
		assertTrue(AppHost.current(StoreTab.group()) instanceof ThemeGrouponContentActivity);
		assertTrue(StoreTab.shown().contains("雪花冰折價券"));
		StoreTab.group().back();
		StoreTab.tap(list, position(list, R.id.title, "咖啡免費續杯"));
		assertTrue(AppHost.current(StoreTab.group()) instanceof ContractedStoreMapActivity);
		assertTrue(StoreTab.shown().contains("信義咖啡館"));
	}

	@Test
	public void othersLikeCommentIsLikedAndItsStoreOpens() {
		StoreTab.open();
		Activity list = StoreTab.list(R.id.store_others_like);
		int at = 1;
		while (!StoreTab.row(list, at).findViewById(R.id.btn_store_others_like).hasOnClickListeners()) at++;
		StoreTab.row(list, at).findViewById(R.id.btn_store_others_like).performClick();
		AppHost.idle();
		assertFalse(StoreTab.row(list, at).findViewById(R.id.btn_store_others_like).hasOnClickListeners());
		String store = StoreTab.text(StoreTab.row(list, at), R.id.store_name);
		StoreTab.row(list, at).findViewById(R.id.store_name).performClick();
		assertEquals(store, StoreTab.text(AppHost.current(StoreTab.group()).getWindow().getDecorView(), R.id.store_name));
	}

	@Test
	public void editorPickOpensItsArticleInTheStoreTab() {
		StoreTab.open();
		StoreTab.tap(StoreTab.list(R.id.store_editorrc), 1);
		Activity article = AppHost.current(StoreTab.group());
		assertTrue(article instanceof ExpertsDiaryContent);
		assertTrue(article.getWindow().getDecorView().isAttachedToWindow());
	}

	@Test
	public void storeEventOpensItsPageInTheStoreTab() {
		StoreTab.open();
		StoreTab.tap(StoreTab.list(R.id.store_activities), 2); // row 1 heads the first kind
		assertTrue(AppHost.current(StoreTab.group()) instanceof ThemeEventsContentActivity);
		assertTrue(StoreTab.shown().contains("竹塹音樂會"));
	}

	/** Started as the home's special-stores button does it: umc_special and no src. */
	@Test
	public void umcSpecialListOpensFromTheHomeAndBackReturnsThere() {
		AppHost.login();
		ThemePavilionsActivityGroup theme = ThemePavilionsActivityGroup.group;
		Activity home = AppHost.current(theme);
		Intent intent = new Intent(home, ContractedStoreListViewActivity.class).putExtra("umc_special", "1");
		theme.replaceView(theme.getLocalActivityManager().startActivity("ContractedStoreListViewActivity", intent).getDecorView());
		AppHost.idle();
		Activity list = AppHost.current(theme);
		StoreTab.tap(list, 1); // no ad banner here
		Activity page = AppHost.current(theme);
		assertEquals("園區特約便當", StoreTab.text(page.getWindow().getDecorView(), R.id.store_name));
		page.findViewById(R.id.actionbar_back).performClick();
		assertTrue(list.getWindow().getDecorView().isAttachedToWindow());
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.getWindow().getDecorView().isAttachedToWindow());
	}

	/** The list position of the row whose view shows this text. */
	private static int position(Activity list, int id, String text) {
		ListView rows = list.findViewById(R.id.list);
		for (int i = 1; i < rows.getCount() - 1; i++)
			if (text.equals(StoreTab.text(StoreTab.row(list, i), id))) return i;
		throw new AssertionError(text + " not listed");
	}
}
