package com.jalladex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.jalladex.api.datastructure.AuctionAskInfo;
import com.jalladex.api.datastructure.AuctionCartInfo;
import com.jalladex.api.datastructure.AuctionGoodInfoDetail;
import com.jalladex.api.datastructure.AuctionGoodMessageInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class AuctionControllerTest extends ApiTestBase {
	@Before
	public void logIn() {
		login("demo", "demo1234");
	}

	@Test
	public void goodsPageFromOneAndABidRaisesThePrice() {
		assertEquals(3, AuctionController.getKinds().size());
		// Goods pages count from 1: page 1 of kind 1 holds both goods and page 2 is empty.
		assertEquals(2, AuctionController.getGoods("1", "1").size());
		assertTrue(AuctionController.getGoods("1", "2").isEmpty());

		AuctionGoodInfoDetail good = AuctionController.getGood("1");
		assertEquals(0, good.owner);
		assertEquals(1, AuctionController.getGood("2").owner);
		// The lowest accepted bid is the larger of price and price2 plus one; e.g. price 100 and
		// price2 120 give 121, so 120 is refused and 171 is accepted and becomes the new price2.
		int least = Math.max(Integer.parseInt(good.price), Integer.parseInt(good.price2) + 1);
		AuctionController.setBid("1", String.valueOf(least - 1));
		assertEquals(-1, AuctionController.code);
		AuctionController.setBid("1", String.valueOf(least + 50));
		assertEquals(1, AuctionController.code);
		assertEquals(String.valueOf(least + 50), AuctionController.getGood("1").price2);
		// Bidding on good 2, the one whose owner flag is 1, is refused.
		AuctionController.setBid("2", "5000");
		assertEquals(-1, AuctionController.code);

		assertFalse(AuctionController.setGoodMessage("1", "可以面交嗎？").id.isEmpty());
		List<AuctionGoodMessageInfo> messages = AuctionController.getGoodMessages("1", "1");
		assertEquals("可以面交嗎？", messages.get(messages.size() - 1).text);
		// message_no counts every message on the good, including the one just added.
		assertEquals(String.valueOf(messages.size()), AuctionController.getGood("1").message_no);
	}

	@Test
	public void asksCartsAndTalkFollowTheMembersWrites() throws Exception {
		assertFalse(AuctionController.askAuction("舊相機", "1500", "九成新", "0912345678", "demo@example.com", photo()).isEmpty());
		// a picked photo that the media store cannot give: the ask fails and says so
		assertEquals("", AuctionController.askAuction("舊相機", "1500", "九成新", "0912345678", "demo@example.com", Uri.parse("content://media/external/images/media/404")));
		assertEquals(-1, AuctionController.code);
		// The newest ask comes first in the list.
		AuctionAskInfo ask = AuctionController.getAsks("1").get(0);
		assertEquals("舊相機", ask.name);
		assertTrue(ask.image.startsWith("http://localhost:8086/uploads/"));
		assertFalse(AuctionController.askRepair("壞掉的鬧鐘", "不會響", "0912345678", "demo@example.com", "請估價", null).isEmpty());
		assertEquals("repair", AuctionController.getAsks("1").get(0).type);

		// Confirming the same repair a second time fails.
		assertEquals("已確認維修", AuctionController.setFix("9", "y").text);
		AuctionController.setFix("9", "y");
		assertEquals(-1, AuctionController.code);
		assertEquals("700812345", AuctionController.setAccount("10", "auction_ask", "700812345"));

		AuctionCartInfo cart = AuctionController.getCarts("1").get(0);
		assertTrue(cart.actions.contains(AuctionCartInfo.CartActions.pay));
		assertEquals("4321", AuctionController.setAccount(cart.id, "auction", "4321"));
		// Once an account is set, the pay action disappears from the cart item.
		assertFalse(AuctionController.getCarts("1").get(0).actions.contains(AuctionCartInfo.CartActions.pay));
		// The item that now has an account cannot be removed.
		AuctionController.removeCart(cart.id);
		assertEquals(-1, AuctionController.code);
		assertEquals(2, AuctionController.getDeals("1").size());

		assertEquals("請問何時估價？", AuctionController.setMessage("請問何時估價？").text);
		assertEquals("請問何時估價？", AuctionController.getMessages("1").get(0).text);
		// The thread then holds four messages, with the new one first.
		assertEquals(4, AuctionController.getMessages("1").size());
	}
}
