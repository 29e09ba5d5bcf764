/*
 * Robolectric tests that drive the goods screens through AppHost. Each test logs in, then either
 * switches to the third tab or presses the theme home's INNOLUX button, and asserts on list
 * counts, shown text, dialogs and toasts. Goods open inside an activity group, so the shown screen
 * is read with AppHost.current(group). Only the order button starts an activity of its own, which
 * AppHost.next() returns. The favourite set on a good is checked after reopening it, then clicked
 * again so later tests see it unset.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pridetia.listview.StuffContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The goods: the goods tab, and the goods list of the theme home menu (INNOLUX build). */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	@Test
	public void goodsTabOpensAGoodWithCommentsFavouriteAndOrder() {
		AppHost.login().getTabHost().setCurrentTab(2);
		AppHost.idle();
		StuffActivityGroup group = StuffActivityGroup.group;
		ListView list = (ListView) AppHost.current(group).findViewById(R.id.list);
		// The list has two rows beyond the four goods; the last one is the load-more row clicked
		// just below, so the goods count is getCount() - 2.
		assertEquals(4, list.getCount() - 2);
		// Load more asks for the next page, which is empty: no row comes twice.
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		AppHost.idle();
		assertEquals(4, list.getCount() - 2);

		// getView builds a fresh row view for position 2 and clicks it directly, so the row's own
		// click handler opens the good, not the ListView's item listener.
		list.getAdapter().getView(2, null, list).performClick();
		StuffContentActivity good = (StuffContentActivity) AppHost.current(group);
		AppHost.idle();
		String shown = AppHost.screen(group.getWindow().getDecorView());
		// Passing the screen text as the assertion message prints what was shown when the check
		// fails.
		assertTrue(shown, shown.contains("手作蛋糕") && shown.contains("350") && shown.contains("送出訂單"));

		good.findViewById(R.id.cb_stuff_comment).performClick();
		assertTrue(AppHost.screen(good.findViewById(R.id.comment_form_content)).contains("看起來好好吃"));
		good.findViewById(R.id.comment_share_btn).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// Submitting with no text must only toast; the form is expected to stay open for another
		// try.
		form.findViewById(R.id.store_comment_submit_btn).performClick();
		assertEquals("尚未評論!!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		((android.widget.EditText) form.findViewById(R.id.store_comment_editText)).setText("明天取貨");
		form.findViewById(R.id.store_comment_submit_btn).performClick();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.screen(good.findViewById(R.id.comment_form_content)).contains("明天取貨"));

		// This favourite is checked at the reopen below and cleared there by a second click.
		good.findViewById(R.id.cb_stuff_favorite).performClick();
		good.findViewById(R.id.btn_order).performClick();
		// The order page is the one screen here started outside the group, so it comes from
		// AppHost.next() instead of AppHost.current(group).
		assertTrue(AppHost.next() instanceof OrderActivity);

		good.findViewById(R.id.actionbar_back).performClick();
		// "二手腳踏車" is another row of the goods list, so finding it shows that Back left the good
		// and redrew the list.
		assertTrue(AppHost.screen(group.getWindow().getDecorView()).contains("二手腳踏車"));
		list.getAdapter().getView(2, null, list).performClick();
		View favourite = AppHost.current(group).findViewById(R.id.cb_stuff_favorite);
		assertTrue(favourite.isSelected());
		favourite.performClick();
	}

	/** A good chosen through the list itself (keys, accessibility) opens in the group that lists it. */
	private static void chooseFirstGood(ActivityGroup group) {
		((ListView) AppHost.current(group).findViewById(R.id.list)).performItemClick(null, 1, 0);
		Activity good = AppHost.current(group);
		assertTrue(good instanceof StuffContentActivity);
		// The good's decor view must be the first child of the group's content frame, that is,
		// drawn inside this tab's group and not in a window of its own.
		assertSame(good.getWindow().getDecorView(), ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void listsReloadAndOpenAGoodInTheirOwnTab() {
		IceCreamActivity main = AppHost.login();
		((ThemePavilionsActivity) AppHost.current(ThemePavilionsActivityGroup.group)).btn_innolux_activitymsg.performClick();
		AppHost.idle();
		chooseFirstGood(ThemePavilionsActivityGroup.group);

		main.getTabHost().setCurrentTab(2);
		AppHost.idle();
		ListView list = (ListView) AppHost.current(StuffActivityGroup.group).findViewById(R.id.list);
		main.getTabHost().setCurrentTab(0);
		// Leaving tab 2 for tab 0 and coming back is what triggers the reload.
		main.getTabHost().setCurrentTab(2); // back on the tab, the list reloads
		// MotionEvent.obtain(downTime 0, eventTime y, action, x 50, y, meta 0): the DOWN is at y
		// 300, then MOVEs at 200 and 100, all sent before idle lets the reload finish.
		for (int y = 300; y >= 100; y -= 100) // the user swipes the list up before the reload is shown
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		AppHost.idle();
		// After the reload plus the swipe, the list still holds four goods (six rows), so no page
		// was added twice.
		assertEquals(4, list.getCount() - 2);
		chooseFirstGood(StuffActivityGroup.group);
	}

	/** In ad mode the banner and the goods rows keep their own views as the list scrolls down and back. */
	@Test
	public void adModeBannerAndGoodsRowsKeepTheirViewsWhileScrolling() {
		AppHost.login().getTabHost().setCurrentTab(2);
		AppHost.idle();
		StuffListViewActivity list = (StuffListViewActivity) AppHost.current(StuffActivityGroup.group);
		// The third adapter argument, true, turns on ad mode. The private stuff_info field is read
		// by reflection so the new adapter shows the activity's own goods.
		ListView rows = AppHost.scrolled(list, new StuffContentAdapter(list,
				ReflectionHelpers.getField(list, "stuff_info"), true, list.mImageLoader, "stuff"));
		// The first child is the ad banner, marked by its content description "廣告".
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	@Test
	public void themeHomeMenuListsGoodsAndGoesBack() {
		IceCreamActivity main = AppHost.login();
		ThemePavilionsActivityGroup group = ThemePavilionsActivityGroup.group;
		((ThemePavilionsActivity) AppHost.current(group)).btn_innolux_activitymsg.performClick();
		AppHost.idle();
		StuffListViewActivity list = (StuffListViewActivity) AppHost.current(group);
		((ListView) list.findViewById(R.id.list)).getChildAt(1).performClick();
		StuffContentActivity good = (StuffContentActivity) AppHost.current(group);
		AppHost.idle();
		String shown = AppHost.screen(group.getWindow().getDecorView());
		// A good opened from the theme menu shows no "送出訂單" order text, unlike the same kind of
		// page opened from the goods tab.
		assertTrue(shown, shown.contains("二手腳踏車") && !shown.contains("送出訂單"));
		ViewPager pager = (ViewPager) good.findViewById(R.id.viewpager);
		// The good's image pager holds two page views.
		assertEquals(2, pager.getChildCount());

		good.findViewById(R.id.actionbar_back).performClick();
		assertTrue(AppHost.screen(group.getWindow().getDecorView()).contains("九成新"));
		// The search button of this list leads to a screen showing "登出", while the main tab stays
		// at the first tab, index 0.
		list.findViewById(R.id.actionbar_search).performClick();
		assertTrue(AppHost.screen(group.getWindow().getDecorView()).contains("登出"));
		assertEquals(0, main.getTabHost().getCurrentTab());
	}
}
