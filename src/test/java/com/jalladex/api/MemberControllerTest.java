package com.jalladex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.MediaStore;

import com.jalladex.api.datastructure.FavortiesInfo;
import com.jalladex.api.datastructure.SetMemberType;
import com.jalladex.api.datastructure.msgContentImage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

public class MemberControllerTest extends ApiTestBase {
	/**
	 * True when any favorite matches both the type and the id.
	 */
	private static boolean listed(List<FavortiesInfo> list, String type, String id) {
		for (FavortiesInfo f : list) if (f.type.equals(type) && f.id.equals(id)) return true;
		return false;
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() {
		login("demo", "demo1234");
		assertTrue(MemberController.setFavorite("stuff", "3").bSuccess);
		assertTrue(listed(MemberController.getFavorties(), "stuff", "3"));
		assertEquals("1", StuffsController.getInfo("3").favorited);
		assertTrue(MemberController.removeFavorite("stuff", "3").bSuccess);
		assertFalse(listed(MemberController.getFavorties(), "stuff", "3"));
		// A favorite for a store id the server does not know fails.
		assertFalse(MemberController.setFavorite("store", "999").bSuccess);
	}

	@Test
	public void memberMetaChangesWhatLoginReturns() throws Exception {
		login("guest", "guest1234");
		assertTrue(MemberController.setMemberMeta(SetMemberType.iName, "新名字", null).bSuccess);
		assertTrue(MemberController.setMemberMeta(SetMemberType.iPassword, "guest5678", null).bSuccess);
		// After the password change, a login with the old password yields an empty token.
		assertEquals("", login("guest", "guest1234").token);
		assertEquals("新名字", login("guest", "guest5678").nickname);
		// The password is set back so later logins with guest1234 still succeed, since server
		// state outlives this test.
		assertTrue(MemberController.setMemberMeta(SetMemberType.iPassword, "guest1234", null).bSuccess);
		assertTrue(MemberController.setMemberMeta(SetMemberType.iNotification, "1", null).bSuccess);

		msgContentImage photo = MemberController.setMemberMeta(SetMemberType.iPhoto, "", photo());
		assertTrue(photo.bSuccess);
		assertTrue(photo.image.startsWith("http://localhost:8086/uploads/"));
		// The uploaded bytes are served back unchanged at the returned URL.
		assertArrayEquals(PHOTO, fetch(photo.image));
		RoboCursor noPath = new RoboCursor(); // a photo from a provider that gives no file path
		noPath.setColumnNames(Arrays.asList(MediaStore.MediaColumns._ID));
		noPath.setResults(new Object[][] {{1}});
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
		// Queries for this document URI get the cursor, which has an id column but no file path
		// column.
		shadowOf(app.getContentResolver()).setCursor(doc, noPath);
		// With no file path, setMemberMeta returns null and must still close the cursor.
		assertNull(MemberController.setMemberMeta(SetMemberType.iPhoto, "", doc));
		assertTrue(noPath.isClosed());
		// A fresh login stores the server's profile again, so the photo URL and notification flag
		// reflect the earlier changes.
		login("guest", "guest1234");
		assertEquals(photo.image, SharedPreferencesUtility.getImage());
		assertTrue(SharedPreferencesUtility.getEnableNotification());
	}

	@Test
	public void phoneLinkCodeIsIssuedThenChecked() {
		login("demo", "demo1234");
		MemberController.setLink();
		// The first setLink reports alert mode; once getLinkCode has sent a code, setLink switches
		// to input mode.
		assertEquals("alert", MemberController.mode);
		String sent = MemberController.getLinkCode();
		assertEquals(1, MemberController.code);
		MemberController.setLink();
		assertEquals("input", MemberController.mode);

		MemberController.setLinkCode("wrong");
		assertEquals(-1, MemberController.code);
		// The six-digit code is cut out of the sent message text, where it follows 驗證碼 and a
		// space.
		MemberController.setLinkCode(sent.replaceAll(".*驗證碼 (\\d{6}).*", "$1"));
		assertEquals(1, MemberController.code);
		MemberController.setLink();
		// Once the phone is linked, setLink fails.
		assertEquals(-1, MemberController.code);
	}
}
