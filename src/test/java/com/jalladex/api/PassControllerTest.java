/*
 * Checks that the pass list returns one pass of each type, each with its own detail object. It
 * then checks that a coupon's QR code can be renewed, that removing works once only, and that a
 * removal without a reply fails. The helper byId finds a pass in a fetched list.
 * PassController.code holds 1 or -1 for the last call's outcome.
 */
package com.jalladex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.jalladex.api.datastructure.PassInfo;
import com.jalladex.api.datastructure.PassInfoQRCode;

import java.util.List;

import org.junit.Test;

public class PassControllerTest extends ApiTestBase {
	/**
	 * Linear search by id; null when the id is absent, which the removal check relies on.
	 */
	private static PassInfo byId(List<PassInfo> passes, String id) {
		for (PassInfo p : passes) if (p.id.equals(id)) return p;
		return null;
	}

	@Test
	public void passesOfEveryTypeRefreshAndRemove() {
		login("demo", "demo1234");
		List<PassInfo> passes = PassController.getList();
		assertEquals(1, PassController.code);
		// Pass ids 1 to 5 each carry a different type, so each is read through a different detail
		// field.
		assertEquals("示範會員", byId(passes, "1").mPassInfoPersonal.name);
		assertEquals("12", byId(passes, "2").mPassInfoMovieTicket.seat);
		assertEquals("GROUP-0003", byId(passes, "3").mPassInfoGroupTicket.qrcode);
		assertEquals("冰淇淋兌換券", byId(passes, "4").mPassInfoCoupon.title_str);
		assertFalse(byId(passes, "5").mPassInfoPointCard.footer_str.isEmpty());

		// The type reported by getInfo, "3" for coupon 4, is what getNewOne and remove take as
		// their second argument.
		assertEquals("3", PassController.getInfo("4").type);
		PassInfoQRCode fresh = PassController.getNewOne("4", "3");
		assertNotEquals("COUPON-0004", fresh.qrcode);
		// The renewed code differs from the original and is what a fresh list shows, so the server
		// stores it.
		assertEquals(fresh.qrcode, byId(PassController.getList(), "4").mPassInfoCoupon.qrcode);

		PassController.remove("2", "1");
		assertEquals(1, PassController.code);
		assertEquals(null, byId(PassController.getList(), "2"));
		// Removing an already removed pass is refused with code -1.
		PassController.remove("2", "1");
		assertEquals(-1, PassController.code);

		// a remove whose reply never comes is no removal
		PassController.getList();
		// Swapping in an offline context means the request never gets a reply.
		PassController.mContext = offline();
		PassController.remove("4", "3");
		assertEquals(-1, PassController.code);
	}
}
