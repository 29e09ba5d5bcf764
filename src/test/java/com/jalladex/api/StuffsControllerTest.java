/*
 * Covers second-hand goods: list paging and filtering, a good's detail with its images and
 * comments, and an uploaded photo becoming a listed good. Each test logs in first. Lists take a
 * search word, then page and size as strings, then the user's position. The upload test checks
 * that the stored image bytes match the PHOTO bytes that were sent.
 */
package com.jalladex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.jalladex.api.datastructure.StuffsInfoDetail;
import com.jalladex.api.datastructure.StuffsInfoSimple;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** stuffs and innolux/getStuffList, setStuffImage. */
public class StuffsControllerTest extends ApiTestBase {
	/**
	 * Each call needs a live token, so every test starts logged in.
	 */
	@Before
	public void logIn() {
		login("demo", "demo1234");
	}

	@Test
	public void stuffListsPageAndFilter() {
		List<StuffsInfoSimple> first = StuffsController.getList("", "", "0", "2", LAT, LON, "", "");
		assertEquals(2, first.size());
		// Page "1" starts with a different good than page "0", so the page argument is an index.
		assertNotEquals(first.get(0).id, StuffsController.getList("", "", "1", "2", LAT, LON, "", "").get(0).id);
		// The second argument is a filter word: "mine" gives the user's goods, "hot" popular ones
		// and "new" the latest, while other words such as "帳篷" are searched.
		assertEquals("2", StuffsController.getList("", "mine", "0", "20", LAT, LON, "", "").get(0).id);
		assertEquals("4", StuffsController.getList("", "帳篷", "0", "20", LAT, LON, "", "").get(0).id);
		assertEquals("1", StuffsController.getList("", "hot", "0", "20", LAT, LON, "", "").get(0).id);
		assertEquals(2, InnoluxController.getStuffList("1", "", "0", "20", LAT, LON, "", "").size());
	}

	@Test
	public void detailShowsCommentsAndNewOnesAppend() {
		StuffsInfoDetail stuff = StuffsController.getInfo("1");
		assertEquals("1", stuff.code);
		assertEquals(2, stuff.images.size());
		assertEquals(2, stuff.comments.size());
		// A posted comment is listed first by getComments and raises the detail's comment count
		// from 2 to 3.
		assertTrue(StuffsController.setComment("1", "還可以議價嗎？"));
		assertEquals("還可以議價嗎？", StuffsController.getComments("1", "0", "10").get(0).content);
		assertEquals(3, StuffsController.getInfo("1").comments.size());
	}

	@Test
	public void uploadedPhotoBecomesMyStuff() throws Exception {
		assertTrue(InnoluxController.setStuffImage("", "我的盆栽", photo(), LAT, LON));
		// a picked photo that the media store cannot give: the upload fails and says so
		assertFalse(InnoluxController.setStuffImage("", "我的盆栽", Uri.parse("content://media/external/images/media/404"), LAT, LON));
		// With filter "new" and size "1", the first row is the good just uploaded.
		StuffsInfoSimple mine = StuffsController.getList("", "new", "0", "1", LAT, LON, "", "").get(0);
		assertEquals("我的盆栽", mine.title);
		// The image URL is fetched back and compared byte for byte with the uploaded photo.
		assertArrayEquals(PHOTO, fetch(mine.image));
	}
}
