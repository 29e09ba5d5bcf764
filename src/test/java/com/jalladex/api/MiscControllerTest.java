/*
 * Exercises login and the calls that need its token: ads by page, search filters, app news, push
 * registration and tag lookup. After each call the tests read MiscController.code, expecting 1
 * when the server accepts and -1 when it refuses. A successful login stores the token and account
 * through SharedPreferencesUtility, and logout clears the stored token.
 */
package com.jalladex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.api.datastructure.AuthInfo;
import com.jalladex.api.datastructure.FiltersInfo;

import org.junit.Test;

public class MiscControllerTest extends ApiTestBase {
	@Test
	public void loginGivesATokenAndAWrongPasswordIsRefused() {
		// A wrong password gives an empty token rather than an exception, so callers must check
		// for emptiness.
		assertEquals("", login("demo", "wrong").token);
		assertEquals(-1, MiscController.code);

		AuthInfo auth = login("demo", "demo1234");
		assertEquals(1, MiscController.code);
		assertFalse(auth.token.isEmpty());
		assertEquals(auth.token, SharedPreferencesUtility.getToken());
		assertEquals("demo", SharedPreferencesUtility.getAccount());
		// The latitude arrives as a string and is parsed before being compared within 0.01.
		assertEquals(25.033, Double.parseDouble(auth.latitude), 0.01);
	}

	@Test
	public void adsFiltersAndTagsNeedALiveToken() {
		// With no login yet, the ads call returns an empty list rather than failing.
		assertTrue(MiscController.getADs(1).isEmpty());
		assertEquals(-1, MiscController.code);

		login("demo", "demo1234");
		for (int page = 1; page <= 4; page++) assertFalse(MiscController.getADs(page).isEmpty());
		FiltersInfo filters = MiscController.getFilters();
		assertEquals("1", filters.code);
		assertEquals(3, filters.Store_IDName.size());
		assertFalse(filters.Store_Area.isEmpty() || filters.Event_Name.isEmpty() || filters.Event_Area.isEmpty() || filters.Expert_IDName.isEmpty());
		assertFalse(MiscController.getAppNews().title.isEmpty());
		assertTrue(MiscController.setToken("registration-id"));
		// The search word comes first, then what the offset and size look like: an empty word with
		// size "2" caps the result at two tags.
		assertEquals(2, TagsController._getTags("", "0", "2").size());
		assertEquals("咖啡甜點", TagsController._getTags("咖啡", "0", "20").get(0).get("name"));

		// Logging out and then writing the old token back locally shows that the server no longer
		// accepts it, not just that the local copy was cleared.
		String token = SharedPreferencesUtility.getToken();
		MiscController.logout();
		assertEquals("", SharedPreferencesUtility.getToken());
		SharedPreferencesUtility.setToken(token);
		assertTrue(MiscController.getADs(2).isEmpty());
		assertEquals(-1, MiscController.code);
	}
}
