/*
 * Covers store lists with paging, filters and distance, store detail, and map clusters by radius.
 * It also covers comments and likes, photo upload and reporting, coupons, new or closed store
 * reports and recommendations. Every test logs in first, since each call needs a live token. Many
 * calls share a positional signature: kind, then filters, then page and size as strings, then the
 * user's latitude and longitude.
 */
package com.jalladex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.MediaStore;

import com.jalladex.api.datastructure.MapsInfo;
import com.jalladex.api.datastructure.StoreCouponInfo;
import com.jalladex.api.datastructure.StoreImage;
import com.jalladex.api.datastructure.StoreMetaType;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.jalladex.api.datastructure.StoresInfoSimple;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

/** stores, maps and innolux/getStores. */
public class StoresControllerTest extends ApiTestBase {
	/**
	 * Runs before each test so each starts with a fresh token.
	 */
	@Before
	public void logIn() {
		login("demo", "demo1234");
	}

	@Test
	public void storeListsPageFilterAndMeasureDistance() {
		List<StoresInfoSimple> first = StoresController.getStores("store", "", "", "", "0", "2", LAT, LON, "", "");
		// Page "1" with size "2" does not start at the second row of page "0": page 0's second id
		// differs from page 1's first, so the argument is a page index, not a row offset.
		List<StoresInfoSimple> second = StoresController.getStores("store", "", "", "", "1", "2", LAT, LON, "", "");
		assertEquals(2, first.size());
		assertEquals(2, second.size());
		assertNotEquals(first.get(1).id, second.get(0).id);
		// Pinned stores come first on the first page.
		assertTrue(first.get(0).top);
		// Distances are strings; parsed as floats they rise within a page, so results are sorted
		// nearest first.
		assertTrue(Float.parseFloat(second.get(1).distance) > Float.parseFloat(second.get(0).distance));
		// The fourth argument filters by area: "信義區" leaves store 2 first.
		assertEquals("2", StoresController.getStores("store", "", "", "信義區", "0", "20", LAT, LON, "", "").get(0).id);
		assertEquals(2, StoresController.getStores("store", "1", "", "", "0", "20", LAT, LON, "", "").size());
		// The third argument is a search word: "雪花" finds store 3 first.
		assertEquals("3", StoresController.getStores("store", "", "雪花", "", "0", "20", LAT, LON, "", "").get(0).id);
		// Each special kind is a separate list of two stores.
		for (String kind : new String[] {"store_promote", "store_foodprize", "store_night_market"})
			assertEquals(2, StoresController.getStores(kind, "", "", "", "0", "20", LAT, LON, "", "").size());
		assertEquals("4", StoresController.getStores("store_promote", "", "", "", "0", "20", LAT, LON, "", "").get(0).sf);
		assertEquals(2, StoresController.getSpecialStores("", "", "", "0", "20", LAT, LON, "", "").size());
		assertEquals(4, InnoluxController.getStores("", "", "", "0", "20", LAT, LON, "", "").size());
	}

	@Test
	public void storeDetailAndMapHonourTheRadius() {
		StoresInfoDetail store = StoresController.getStore("1", LAT, LON);
		assertEquals("1", store.code);
		assertEquals(1, store.list_StoresInfoLBS.size());
		// The four-argument getStore with an unknown id "999" is refused, setting code to -1.
		StoresController.getStore("999", "1", LAT, LON);
		assertEquals(-1, StoresController.code);

		// A 100 radius returns a single cluster holding only store 1.
		List<MapsInfo> near = MapsController.getStores(LAT, LON, "100", "1");
		assertEquals(1, near.size());
		assertEquals("1", near.get(0).mListMapExtendInfo.get(0).id);
		List<MapsInfo> wide = MapsController.getStores(LAT, LON, "5000", "1");
		int stores = 0;
		for (MapsInfo m : wide) {
			// Each cluster's counter equals the number of stores it lists, so summing counters
			// counts stores.
			assertEquals(m.counter, m.mListMapExtendInfo.size());
			// The cluster time strings compare lexically to the stored map time and are never
			// earlier.
			assertTrue(m.time.compareTo(SharedPreferencesUtility.GetMAP_API_TIME()) >= 0);
			stores += m.counter;
		}
		assertTrue(stores > 3);
	}

	@Test
	public void commentsLikesCouponsAndRecommendationsAreRecorded() throws Exception {
		assertTrue(StoresController.setStoreComment("2", 2, "拿鐵不錯"));
		assertEquals("拿鐵不錯", StoresController.getStoreComments("2", "0", "20").get(0).content);
		// After a single rating of 2, store 2's score reads "2.0".
		assertEquals("2.0", StoresController.getStore("2", LAT, LON).scores);
		String comment = StoresController.getComments("", "0", "20").get(0).id;
		StoresController.setCommentLike(comment);
		assertEquals(1, StoresController.code);
		// A second like on the same comment is refused with -1, and the count stays at 1.
		StoresController.setCommentLike(comment);
		assertEquals(-1, StoresController.code);
		assertEquals(1, StoresController.getComments("", "0", "20").get(0).like);

		assertTrue(StoresController.setStoreImage("2", "甜點", photo(), ""));
		// The cursor has the DATA column but no rows, so the file path cannot be found.
		RoboCursor none = new RoboCursor(); // the gallery no longer has the picked photo
		none.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
		none.setResults(new Object[0][]);
		Uri gone = Uri.parse("content://com.example.gallery/photos/404");
		shadowOf(app.getContentResolver()).setCursor(gone, none);
		// The upload returns false rather than throwing, and the cursor must still be closed
		// afterwards.
		assertFalse(StoresController.setStoreImage("2", "甜點", gone, ""));
		assertTrue(none.isClosed());
		List<StoreImage> images = StoresController.getStoreImages("2");
		// The newest image is last in a store's image list.
		StoreImage mine = images.get(images.size() - 1);
		assertTrue(StoresController.reportStoreImage("2", mine.id, "不是這家店"));
		// Reporting raises that image's refs to "1".
		assertEquals("1", StoresController.getStoreImages("2").get(images.size() - 1).refs);
		assertEquals("甜點", StoresController.getImages("", "", "", "0", "20").get(0).subtitle);
		StoresController.setImageLike(mine.id);
		assertTrue(StoresController.getImages("", "", "", "0", "20").get(0).like);

		StoreCouponInfo coupon = StoresController.getCoupons("", "", "", "0", "20").get(0);
		assertEquals("coupon", coupon.mode);
		assertEquals("1", StoresController.getCoupon(coupon.id).code);
		// When the coupon list is read again after getCoupon, its first entry has mode "store"
		// rather than "coupon".
		assertEquals("store", StoresController.getCoupons("", "", "", "0", "20").get(0).mode);

		// A new-store report uses id "0" and includes a photo. The closed-store report below uses
		// the six-argument form without one.
		assertTrue(StoresController.setStoreMeta("0", StoreMetaType.New_Store, "很好吃", "巷口豆花", "02-2700-0000", "台北市大安區和平東路一段2號", photo()));
		assertEquals("巷口豆花", StoresController.getWantedLogs().get(0).line1);
		assertTrue(StoresController.setStoreMeta("1", StoreMetaType.Disappear_Closed, "", "", "", ""));
		assertEquals(3, StoresController.getRecommends("", "", "0", "20", "", "").size());
		// Recommendations chain: recommendation 1 names 2 as the next.
		assertEquals("2", StoresController.getRecommend("1").next_id);
	}
}
