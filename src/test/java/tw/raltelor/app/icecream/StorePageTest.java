/*
 * Tests a store's page reached from the nearby list. page(row) logs in afresh, taps that list
 * position and returns the ContractedStoreMapActivity the store group then shows. The favourite
 * tests compare the button's label with the list MemberController.getFavorties returns. The photo
 * test drives two pickers through choose, answers them on the store group, and fills the follow-up
 * dialogs through upload and the recursive edit search.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalladex.api.MemberController;
import com.jalladex.api.MiscController;
import com.jalladex.api.datastructure.FavortiesInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.raltelor.app.icecream.host.MediaStoreProvider;

/** A store's page, opened from the nearby list: favourite, comments, photos, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorePageTest {
	@Test
	public void favouriteIsAddedAndRemovedAndBackReturnsToTheList() {
		// In the nearby list, position 0 is the pull header and 1 the ad banner, so 3, 4 and 5 are
		// the second to fourth stores.
		ContractedStoreMapActivity page = page(3);
		TextView favourite = page.findViewById(R.id.store_favorite);
		assertEquals("加入最愛", favourite.getText().toString());
		favourite.performClick();
		assertEquals("取消最愛", favourite.getText().toString());
		// The label alone is not enough. Membership is checked in the favourites list, matched by
		// type "store" and this page's store id.
		assertTrue(favourite(page.mStoresInfoDetail.id));
		favourite.performClick();
		assertEquals("加入最愛", favourite.getText().toString());
		assertFalse(favourite(page.mStoresInfoDetail.id));
		page.findViewById(R.id.actionbar_back).performClick();
		// Back shows the nearby list again, known by its 附近店家 title in the group's window.
		assertTrue(StoreTab.shown().contains("附近店家"));
	}

	/** A favourite the server refuses (the session has ended) is kept on the phone and sent at the next login. */
	@Test
	public void refusedFavouriteIsKeptAndSentAtTheNextLogin() {
		ContractedStoreMapActivity page = page(4);
		// With the session ended, the click still flips the label to 取消最愛, but the favourites list
		// does not gain the store.
		MiscController.logout();
		page.findViewById(R.id.store_favorite).performClick();
		assertEquals("取消最愛", StoreTab.text(page.getWindow().getDecorView(), R.id.store_favorite));
		assertFalse(favourite(page.mStoresInfoDetail.id));
		// StoreTab.open logs in again, and the assertion after it expects the kept favourite to
		// have been sent during that login.
		StoreTab.open();
		assertTrue(favourite(page.mStoresInfoDetail.id));
	}

	@Test
	public void commentNeedsTextAndIsListedWithItsRating() {
		ContractedStoreMapActivity page = page(5);
		page.findViewById(R.id.store_comment_btn).performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting with no rating and no text shows the 尚未評論!! toast and leaves the dialog open,
		// so the same form can be filled and sent again.
		form.findViewById(R.id.store_comment_submit_btn).performClick();
		assertEquals("尚未評論!!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		((RatingBar) form.findViewById(R.id.comment_ratingbar)).setRating(4);
		((EditText) form.findViewById(R.id.store_comment_editText)).setText("便當菜色多");
		form.findViewById(R.id.store_comment_submit_btn).performClick();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The new comment is read from child 0, so the page must insert comments at the top of the
		// list.
		View newest = ((ViewGroup) page.findViewById(R.id.store_comment_LinearLayout)).getChildAt(0);
		assertEquals("便當菜色多", StoreTab.text(newest, R.id.store_comment_post_content));
		// A delta of 0 demands the exact rating of 4 that was set.
		assertEquals(4f, ((RatingBar) newest.findViewById(R.id.store_comment_post_ratingbar)).getRating(), 0);
	}

	/** Gallery (234) and camera (235) results come back through the store group, as the system delivers them. */
	@Test
	public void pickedAndTakenPhotosUploadAndOneIsReported() throws Exception {
		// The fake media provider is registered under MediaStore.AUTHORITY so the camera's output
		// Uri read below can be opened for writing through the content resolver.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ContractedStoreMapActivity page = page(3);
		LinearLayout photos = page.findViewById(R.id.store_images_LinearLayout);
		// Each successful upload adds one child to the photo strip, so counts below are relative
		// to this baseline.
		int before = photos.getChildCount();

		// Source item 1 is the gallery, which the group starts with request code 234.
		IntentForResult pick = choose(page, 1);
		assertEquals(234, pick.requestCode);
		// A 16x16 PNG is written to a temp file and its Uri returned as the result data, as a
		// gallery pick would.
		File file = File.createTempFile("dessert", ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result goes to the store group, because the group started the picker for its result.
		shadowOf((Activity) StoreTab.group()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		upload("甜點");
		assertEquals(before + 1, photos.getChildCount());

		// Source item 0 is the camera, request code 235, which asks for the photo to be written to
		// the EXTRA_OUTPUT Uri.
		IntentForResult camera = choose(page, 0);
		assertEquals(235, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 16x16 JPEG to that Uri itself, standing in for the camera app.
		try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result's data is null, so the page must read the photo from the output Uri it asked
		// for.
		shadowOf((Activity) StoreTab.group()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		upload("店門口");
		assertEquals(before + 2, photos.getChildCount());

		// Child before + 1 is the camera photo. Its first dialog is confirmed, and the report
		// dialog that follows gets a reason and must end in the 成功 toast.
		photos.getChildAt(before + 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		edit(report.getWindow().getDecorView()).setText("不是這家店");
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}

	/** The page of the store at this row of the nearby list (row 1 is the ad banner). */
	private static ContractedStoreMapActivity page(int row) {
		// Every call logs in from scratch through StoreTab.open, so one test's page never carries
		// another test's state.
		StoreTab.open();
		StoreTab.tap(StoreTab.list(R.id.store_nearby), row);
		return (ContractedStoreMapActivity) AppHost.current(StoreTab.group());
	}

	private static boolean favourite(String id) {
		// An entry counts only if both its type is "store" and its id matches; the first match
		// ends the scan.
		for (FavortiesInfo f : MemberController.getFavorties()) if (f.type.equals("store") && f.id.equals(id)) return true;
		return false;
	}

	/** Taps upload photo, picks this item of the source list; returns what the group asked the system for. */
	private static IntentForResult choose(Activity page, int item) {
		page.findViewById(R.id.store_upload_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The request the group recorded is returned, with its request code and intent; null comes
		// back if nothing was started.
		return shadowOf((Activity) StoreTab.group()).getNextStartedActivityForResult();
	}

	private static void upload(String description) {
		// After a picked or taken photo, the latest dialog is the description form; its first
		// EditText is filled and the positive button sends it.
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		edit(form.getWindow().getDecorView()).setText(description);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The search is depth-first in child order and returns the first EditText found, or null when
	 * the view tree holds none. It is used because the dialogs' fields are found without ids.
	 */
	private static EditText edit(View view) {
		if (view instanceof EditText) return (EditText) view;
		// The instanceof test sits in the loop condition, so a leaf view that is not a ViewGroup
		// skips the loop and yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = edit(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
