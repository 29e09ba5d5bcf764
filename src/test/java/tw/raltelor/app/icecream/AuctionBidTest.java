/*
 * Drives the bid screen from a good's page. The first bid goes in at the floor price, then raise
 * buttons add fixed amounts, reset returns to the current price, and confirm sends the bid. The
 * good's page shows the new price after going back. A closed good takes no bid, either from its
 * page or from the cart. The raise steps start from the price shown, so a repeat run against a
 * server already holding bids still checks the same sums.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tw.raltelor.app.icecream.AuctionTab.text;

import android.app.Activity;
import android.view.View;

import com.pridetia.listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Placing a bid from a good's page: the first bid at the floor price, raising, resetting, and bids after close. */
@RunWith(RobolectricTestRunner.class)
public class AuctionBidTest {
	/**
	 * Clicks each id in order, then idles the main looper so replies from the server are shown
	 * before the next check.
	 */
	static void tap(Activity screen, int... ids) {
		for (int id : ids) screen.findViewById(id).performClick();
		AppHost.idle();
	}

	@Test
	public void firstBidThenRaiseAndBackOnTheGoodsPage() {
		AuctionActivityGroup group = AuctionTab.open(false);
		Activity good = AuctionGoodsTest.openGood(group, "2", "不鏽鋼保溫瓶");
		Activity bid = AuctionTab.tap(group, R.id.btn_RequestBid);
		// The bid screen lets volume keys through.
		assertFalse(AppHost.keepsVolumeKey(bid));
		View screen = bid.getWindow().getDecorView();
		// Once bid on (an earlier run against the same server), the good opens on the raise buttons.
		if (!AuctionTab.shown(screen, R.id.btn_ResetBid)) {
			assertEquals("目前尚無人出價，將以底價出價", text(bid, R.id.bid_notify_textView));
			assertEquals("200", text(bid, R.id.current_price_textView));
			assertFalse(AuctionTab.shown(screen, R.id.theme_goods_AddBid_LinearLayout));
			// With no bids yet, confirm bids the floor price of 200 without any raise.
			tap(bid, R.id.btn_ComfirmBid);
			assertEquals("出價成功!", text(bid, R.id.bid_notify_textView));
			assertTrue(AuctionTab.shown(screen, R.id.SetBidMsg));
			tap(bid, R.id.actionbar_back);
			assertEquals("目前出價 NT$ 200", text(good, R.id.price_str));
			bid = AuctionTab.tap(group, R.id.btn_RequestBid);
		}
		int price = Integer.parseInt(text(bid, R.id.current_price_textView));
		tap(bid, R.id.btn_AddBid50, R.id.btn_AddBid100);
		// Adding 50 and then 100 raises the shown price by 150, for example 200 to 350.
		assertEquals(String.valueOf(price + 150), text(bid, R.id.current_price_textView));
		tap(bid, R.id.btn_ResetBid, R.id.btn_ComfirmBid);
		// Reset goes back to the current price, and bidding that unchanged price is refused. With
		// a price of 200 the toast asks for at least NT$ 201.
		assertEquals("失敗: 出價需至少 NT$ " + (price + 1), AuctionTab.toast());
		tap(bid, R.id.btn_AddBid500, R.id.btn_AddBid1000, R.id.btn_ComfirmBid);
		assertTrue(AuctionTab.shown(bid.getWindow().getDecorView(), R.id.SetBidMsg));
		tap(bid, R.id.actionbar_back);
		// Adding 500 and then 1000 bids the price plus 1500, and the good's page shows it after
		// going back.
		assertEquals("目前出價 NT$ " + (price + 1500), text(good, R.id.price_str));
	}

	@Test
	public void aClosedGoodTakesNoBid() {
		AuctionActivityGroup group = AuctionTab.open(true);
		Activity good = AuctionGoodsTest.openGood(group, "3", "古董懷錶");
		assertEquals("已結束", text(good, R.id.countdown_TextView));
		assertEquals("已結束", text(good, R.id.btn_RequestBid));
		// On a closed good the bid button opens nothing, so the group still shows the same page.
		assertSame(good, AuctionTab.tap(group, R.id.btn_RequestBid));

		// The cart's view button opens the bid screen of the same closed good.
		tap(good, R.id.actionbar_back);
		tap(AuctionTab.screen(group, "AuctionGoodsPagerListViewActivity"), R.id.actionbar_search);
		XListView carts = AuctionTab.tap(group, R.id.btn_cart).findViewById(R.id.list);
		AuctionTab.row(carts, "古董懷錶").findViewById(R.id.btn_view).performClick();
		AppHost.idle();
		Activity bid = AppHost.current(group);
		assertEquals("已結束", text(bid, R.id.btn_ComfirmBid));
		// Raising and confirming on a closed good shows no success message and no toast; the
		// prompt stays.
		tap(bid, R.id.btn_AddBid50, R.id.btn_ComfirmBid);
		assertFalse(AuctionTab.shown(bid.getWindow().getDecorView(), R.id.SetBidMsg));
		assertEquals("請選擇加價金額後確認出價", text(bid, R.id.bid_notify_textView));
		assertNull(AuctionTab.toast());
	}
}
