/*
 * Fills in the auction tab's sell, find and repair forms and checks what they send and what they
 * refuse. The photo button's dialog starts the camera with item 0 and the gallery with item 1. The
 * test captures the request the group started, writes a small JPEG where the app will read it, and
 * delivers the result through the group's parent, as happens for embedded activities. send
 * confirms the form, returns the answer dialog's title and closes the dialog; the stored ask is
 * then read back with AuctionController.getAsks.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalladex.api.AuctionController;
import com.jalladex.api.datastructure.AuctionAskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tw.raltelor.app.icecream.host.MediaStoreProvider;

/** Asking to sell, to find or to repair something, with a photo from the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionRequestTest {
	/**
	 * The auction tab's group, opened again as the demo account before each test.
	 */
	AuctionActivityGroup group;

	@Before
	public void openTheAuctionTab() {
		// Registers MediaStoreProvider under the MediaStore authority, so that content Uris there,
		// such as the camera's output Uri, can be opened for writing.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		group = AuctionTab.open(false);
	}

	/** A small photo, as a camera or gallery app writes it. */
	static void photo(OutputStream out) throws IOException {
		// An 8 by 8 bitmap in a single colour, compressed as JPEG at quality 90. The stream is
		// closed here, so callers don't close it themselves.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Taps the photo button and the dialog's item; returns the request the group sent out. */
	ShadowActivity.IntentForResult ask(Activity form, int button, int item) {
		form.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The group, not the form, starts the request, so the group's shadow holds the started
		// intent.
		return shadowOf((Activity) group).getNextStartedActivityForResult();
	}

	/** The system hands a result to the main screen for the group that asked, as it does for embedded activities. */
	void deliver(int requestCode, Intent data) {
		// Calls Activity.dispatchActivityResult on the group's parent with the group's embedded id
		// as the target, so the parent routes the result to the group; RESULT_OK is always passed.
		ReflectionHelpers.callInstanceMethod(Activity.class, group.getParent(), "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(group, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		AppHost.idle();
	}

	static boolean hasPhoto(Activity form) {
		// photo_options is visible only while the form holds a photo.
		return AuctionTab.shown(form.getWindow().getDecorView(), R.id.photo_options);
	}

	/** Sends the form and closes the answer dialog; returns its title. */
	static String send(Activity form) {
		form.findViewById(R.id.btn_Confirm).performClick();
		AppHost.idle();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		// The title is read before the OK button closes the dialog.
		String title = shadowOf(answer).getTitle().toString();
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		return title;
	}

	static File picked() throws IOException {
		// A temporary JPEG stands for the gallery pick, and its file Uri goes into the result's
		// data.
		File file = File.createTempFile("picked", ".jpg");
		photo(new FileOutputStream(file));
		return file;
	}

	@Test
	public void sellWithAPhotoFromTheCamera() throws IOException {
		Activity form = AuctionTab.tap(group, R.id.btn_camera);
		ShadowActivity.IntentForResult camera = ask(form, R.id.take_photo, 0);
		// The camera request uses code 265, and deliver must pass the same code for the form to
		// take the picture.
		assertEquals(265, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written to the Uri the app passed as EXTRA_OUTPUT, and the result carries
		// no intent, so the form reads the photo from that Uri.
		photo(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output));
		deliver(265, null);
		assertTrue(hasPhoto(form));

		AppHost.type(form, R.id.name, "底片相機");
		AppHost.type(form, R.id.price, "1800");
		AppHost.type(form, R.id.mobile, "0912345678");
		assertEquals("成功", send(form));
		// A successful send clears the name field and removes the photo.
		assertEquals("", AuctionTab.text(form, R.id.name));
		assertFalse(hasPhoto(form));
		// Element 0 of user 1's asks is taken as the ask just sent.
		AuctionAskInfo ask = AuctionController.getAsks("1").get(0);
		assertEquals("底片相機", ask.name);
		// The photo was uploaded, so the stored image is a path under the server's uploads.
		assertTrue(ask.image.startsWith("http://localhost:8086/uploads/"));
	}

	@Test
	public void repairWithAPhotoFromTheGallery() throws IOException {
		Activity form = AuctionTab.tap(group, R.id.btn_repair);
		// Item 1 is the gallery, with request code 264; its result carries the picked file's Uri
		// as data.
		assertEquals(264, ask(form, R.id.take_photo, 1).requestCode);
		deliver(264, new Intent().setData(Uri.fromFile(picked())));
		assertTrue(hasPhoto(form));
		AppHost.type(form, R.id.name, "收音機");
		AppHost.type(form, R.id.memo, "沒有聲音");
		assertEquals("成功", send(form));
		AuctionAskInfo ask = AuctionController.getAsks("1").get(0);
		assertEquals("repair", ask.type);
		assertTrue(ask.image.startsWith("http://localhost:8086/uploads/"));
	}

	@Test
	public void wantNeedsAPhotoOrAName() {
		Activity form = AuctionTab.tap(group, R.id.btn_find);
		// On an empty form nothing is sent, and a toast says the information is incomplete.
		form.findViewById(R.id.btn_Confirm).performClick();
		assertEquals("資訊未完整!", AuctionTab.toast());
		// A name alone is enough for a find request.
		AppHost.type(form, R.id.name, "黑膠唱盤");
		assertEquals("成功", send(form));
		assertEquals("黑膠唱盤", AuctionController.getAsks("1").get(0).name);
	}

	@Test
	public void sellRefusesAMissingNameOrPhotoAndIgnoresOtherResults() throws IOException {
		Activity form = AuctionTab.tap(group, R.id.btn_camera);
		ask(form, R.id.take_photo, 1);
		deliver(264, new Intent().setData(Uri.fromFile(picked())));
		// A sell with a photo but no name is refused.
		form.findViewById(R.id.btn_Confirm).performClick();
		assertEquals("資訊未完整!", AuctionTab.toast());

		// Item 0 of the photo-options dialog removes the photo.
		ask(form, R.id.photo_options, 0);
		assertFalse(hasPhoto(form));
		AppHost.type(form, R.id.name, "腳踏車");
		// The toast is reset so that the next check sees a toast from this click, not the earlier
		// one.
		ShadowToast.reset();
		form.findViewById(R.id.btn_Confirm).performClick();
		assertEquals("資訊未完整!", AuctionTab.toast());
		// The camera is closed without a picture: still no photo to send.
		ask(form, R.id.take_photo, 0);
		ShadowToast.reset();
		form.findViewById(R.id.btn_Confirm).performClick();
		assertEquals("資訊未完整!", AuctionTab.toast());

		// A result the group did not ask for, with no Facebook session open, changes nothing.
		deliver(1, null);
		assertFalse(hasPhoto(form));
	}
}
