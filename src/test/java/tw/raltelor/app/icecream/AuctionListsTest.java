/*
 * Drives the auction tab's list screens the way a user would and checks what their rows show and
 * what their buttons change. Each test opens the tab through AuctionTab.open, as the demo account
 * or as guest, and taps a tab button to reach the list screen the group started. It then reads
 * rows bound straight from the list's adapter, where position 0 is the header and the last
 * position is the footer. The local tap helper and AuctionTab.confirm both idle the main looper
 * after clicking, so dialogs, toasts and rebinding are done before anything is asserted.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tw.raltelor.app.icecream.AuctionTab.row;
import static tw.raltelor.app.icecream.AuctionTab.shown;
import static tw.raltelor.app.icecream.AuctionTab.text;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalladex.api.AuctionController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridetia.listview.AuctionListContentAdapter;
import com.pridetia.listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The member's asks, cart and deals, and what each row's buttons do (writes go to the guest account's rows). */
@RunWith(RobolectricTestRunner.class)
public class AuctionListsTest {
	/**
	 * Clicks the view with this id inside a row the adapter has already bound, then idles the
	 * looper. Later checks look the row up again by name to read its state after the change.
	 */
	static void tap(View row, int id) {
		row.findViewById(id).performClick();
		AppHost.idle();
	}

	@Test
	public void loadMoreAddsTheNextPageOfAsksUnderTheFirst() {
		// Demo account. Eleven asks are added through the controller before the ask list opens,
		// which is one more than the ten rows the first page shows.
		AuctionActivityGroup group = AuctionTab.open(false);
		for (int i = 1; i <= 11; i++) AuctionController.askAuction("舊書 " + i, "100", "七成新", "", "", null);
		XListView list = AuctionTab.tap(group, R.id.btn_ask).findViewById(R.id.list);
		assertEquals(10, AuctionTab.rows(list));
		// Position 1 is the first data row, because position 0 is the header; the newest ask,
		// number 11, comes first.
		assertEquals("舊書 11", text(list.getAdapter().getView(1, null, list), R.id.name));
		// The last adapter position is the footer, and its first child is the load-more control
		// clicked next.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		AppHost.idle();
		// More than ten rows while the first row is unchanged, so the next page was added below
		// the first one instead of replacing it.
		assertTrue(AuctionTab.rows(list) > 10);
		assertEquals("舊書 11", text(list.getAdapter().getView(1, null, list), R.id.name));
		// Back on the tab the first page reloads; until it is shown the list's adapter keeps what the list shows.
		assertTrue(AuctionTab.keepsRowsOnReturn(group, list));
		AppHost.idle();
		// Once the reload has been shown, the list is back to a single first page of ten rows.
		assertEquals(10, AuctionTab.rows(list));
	}

	/** Started with extras but no Type, the lists open empty. */
	@Test
	public void listsStartedWithoutATypeOpenEmpty() {
		LocalActivityManager screens = AuctionTab.open(false).getLocalActivityManager();
		// The intent has an id extra but no Type extra, and the screens are started by hand in the
		// group's LocalActivityManager.
		Intent done = new Intent(RuntimeEnvironment.getApplication(), AuctionListActivity.class).putExtra("id", "1");
		// The done-list screen puts one child view per entry in this layout, so zero children
		// means it loaded nothing.
		assertEquals(0, ((LinearLayout) screens.startActivity("AuctionListActivity", done).findViewById(R.id.list_content_LinearLayout)).getChildCount());
		// The same extras are copied into an intent aimed at the list-view screen.
		screens.startActivity("AuctionListViewActivity", new Intent(done).setClass(RuntimeEnvironment.getApplication(), AuctionListViewActivity.class));
		AppHost.idle();
		assertEquals(0, AuctionTab.rows((XListView) screens.getActivity("AuctionListViewActivity").findViewById(R.id.list)));
	}

	/** In ad mode the banner and the ask rows keep their own views as the list scrolls down and back. */
	@Test
	public void adModeBannerAndAskRowsKeepTheirViewsWhileScrolling() {
		// Tapping the ask button returns the ask list screen. Its own data list is read by
		// reflection and wrapped in a fresh adapter with the flag set to true.
		AuctionListViewActivity asks = (AuctionListViewActivity) AuctionTab.tap(AuctionTab.open(false), R.id.btn_ask);
		ListView rows = AppHost.scrolled(asks, new AuctionListContentAdapter(asks,
				ReflectionHelpers.getField(asks, "mAuctionListInfo"), true, ImageLoader.getInstance()));
		// After the scroll down and back, child 0 must still be the banner, which is recognised by
		// its content description.
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	@Test
	public void askRowsRepairOrNotGiveAPayoutAccountAndContact() {
		// Guest account, whose rows are the ones the writes below change.
		AuctionActivityGroup group = AuctionTab.open(true);
		XListView list = AuctionTab.tap(group, R.id.btn_ask).findViewById(R.id.list);
		View fan = row(list, "老電扇");
		// The same item is set to repair twice. The first attempt succeeds and the second is
		// refused with the server's message, which shows the first change was stored.
		tap(fan, R.id.btn_fix);
		AuctionTab.confirm(null);
		assertEquals("成功 ", AuctionTab.toast());
		tap(fan, R.id.btn_fix);
		AuctionTab.confirm(null);
		assertEquals("失敗, Msg: 此項目無法設定維修", AuctionTab.toast());
		// The don't-repair dialog has no field, so confirm gets null and only presses OK.
		tap(row(list, "舊吹風機"), R.id.btn_donotfix);
		AuctionTab.confirm(null);
		tap(row(list, "咖啡機"), R.id.btn_account);
		// The payout account is typed into the dialog's text field before OK.
		AuctionTab.confirm("700812345");
		assertEquals("成功 ", AuctionTab.toast());

		// Rows are looked up again so that freshly bound views show the new statuses.
		assertEquals("維修中", text(row(list, "老電扇"), R.id.status_content));
		assertEquals("不維修，將退回物品", text(row(list, "舊吹風機"), R.id.status_content));
		View coffee = row(list, "咖啡機");
		assertEquals("已提供帳號，待匯款", text(coffee, R.id.status_content));
		// Once an account has been given, its button is hidden.
		assertFalse(shown(coffee, R.id.btn_account));

		// Contact opens the talk screen inside the same group.
		row(list, "老電扇").findViewById(R.id.btn_contact).performClick();
		assertTrue(AppHost.current(group) instanceof AuctionTalkActivity);
	}

	@Test
	public void cartRowsPayAndRemove() {
		AuctionActivityGroup group = AuctionTab.open(true);
		XListView list = AuctionTab.tap(group, R.id.btn_cart).findViewById(R.id.list);
		// A running cart row shows the time left in hours, minutes and seconds. The pattern
		// accepts any counts, because the value moves with the clock.
		assertTrue(text(row(list, "限量公仔"), R.id.status_content).matches("尚有\\d+時\\d+分\\d+秒"));
		tap(row(list, "古董懷錶"), R.id.btn_pay);
		// Paying asks for a code, which is typed into the dialog.
		AuctionTab.confirm("4321");
		assertEquals("成功 ", AuctionTab.toast());
		View paid = row(list, "古董懷錶");
		assertEquals("已付款，待出貨", text(paid, R.id.status_content));
		// Both pay and remove are hidden once an item is paid.
		assertFalse(shown(paid, R.id.btn_pay) || shown(paid, R.id.btn_remove));

		// The count is taken before removing, so the removal shows as exactly one row fewer.
		int rows = AuctionTab.rows(list);
		tap(row(list, "限量公仔"), R.id.btn_remove);
		assertEquals(rows - 1, AuctionTab.rows(list));
		// After the removal, the paid item is the first data row.
		assertEquals("古董懷錶", text(list.getAdapter().getView(1, null, list), R.id.name));
	}

	@Test
	public void viewOpensTheGoodOfACartOrAskRow() {
		AuctionActivityGroup group = AuctionTab.open(false);
		// This ask is added before the lists open, so the ask list includes it.
		AuctionController.askAuction("二手書桌", "800", "桌面有刮痕", "", "", null);
		XListView carts = AuctionTab.tap(group, R.id.btn_cart).findViewById(R.id.list);
		// The cart list view is kept after back(), so its rows can still be tapped once the ask
		// list is open.
		group.back();
		XListView asks = AuctionTab.tap(group, R.id.btn_ask).findViewById(R.id.list);
		// View, from either list, opens the good's screen in the group with the row's name.
		tap(row(carts, "馬克杯組"), R.id.btn_view);
		assertEquals("馬克杯組", text(AppHost.current(group), R.id.name));
		tap(row(asks, "二手書桌"), R.id.btn_view);
		assertEquals("二手書桌", text(AppHost.current(group), R.id.name));
	}

	@Test
	public void dealRowsShowTheirLogAndNoButtons() {
		AuctionActivityGroup group = AuctionTab.open(false);
		XListView list = AuctionTab.tap(group, R.id.btn_deal).findViewById(R.id.list);
		// The demo account has exactly two deals.
		assertEquals(2, AuctionTab.rows(list));
		View deal = row(list, "行動電源");
		// The log joins each step in order, separated by semicolons.
		assertEquals("2024-03-01 得標；2024-03-03 付款；2024-03-05 取貨", text(deal, R.id.log));
		assertFalse(shown(deal, R.id.btn_view) || shown(deal, R.id.btn_pay) || shown(deal, R.id.btn_smile));
	}

	@Test
	public void theDoneListShowsTheDeals() {
		AuctionActivityGroup group = AuctionTab.open(false);
		assertEquals("2", text(AuctionTab.screen(group, "AuctionMainActivity"), R.id.list_no_textView)); // the deals' count
		// The done list builds one child per deal in a plain LinearLayout, so its children are
		// counted directly without any header or footer.
		LinearLayout list = AuctionTab.tap(group, R.id.btn_list).findViewById(R.id.list_content_LinearLayout);
		assertEquals(2, list.getChildCount());
		assertEquals("舊手機", text(list.getChildAt(0), R.id.name));
		// The price is shown with an NT$ prefix and a space.
		assertEquals("NT$ 1200", text(list.getChildAt(0), R.id.price_str));
		assertEquals("2024-02-10 售出；2024-02-12 匯款", text(list.getChildAt(0), R.id.log));
	}
}
