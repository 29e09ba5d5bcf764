/*
 * Robolectric tests of the INNOLUX home's photo upload dialog. choose clicks the select button,
 * picks album (0) or camera (1) and returns the intent the theme group started for a result. The
 * test then hands a result back to the group with receiveResult, and upload fills in a comment and
 * confirms. Native graphics mode lets Bitmap.compress write real JPEG bytes. The camera tests
 * register a media store provider under MediaStore.AUTHORITY, and the FullMediaStore variant
 * refuses inserts.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.raltelor.app.icecream.host.MediaStoreProvider;

/** The INNOLUX home menu's photo upload; the album's or the camera's result comes back through the theme group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {
	@Test
	public void uploadAPhotoFromTheAlbumWithAComment() throws Exception {
		ThemePavilionsActivityGroup theme = (ThemePavilionsActivityGroup) AppHost.current(AppHost.login());
		((ThemePavilionsActivity) AppHost.current(theme)).btn_innolux_ilovephoto.performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		View sheet = form.getWindow().getDecorView();
		// Confirming with no photo only toasts; the dialog stays open.
		sheet.findViewById(R.id.store_photo_upload_confirm_btn).performClick();
		assertEquals("未選取圖片!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());

		Intent pick = choose(theme, sheet, 0);
		// The album result carries a file Uri to a small JPEG written to a temp file.
		File file = File.createTempFile("lunch", ".jpg");
		photo(new FileOutputStream(file));
		shadowOf((Activity) theme).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		upload(form, sheet);
	}

	/** The camera writes the file the app named; the group turns it into a media-store photo. */
	@Test
	public void uploadAPhotoFromTheCamera() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a media store under MediaStore.AUTHORITY so the group's media-store calls for
		// the camera photo have a provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ThemePavilionsActivityGroup theme = (ThemePavilionsActivityGroup) AppHost.current(AppHost.login());
		((ThemePavilionsActivity) AppHost.current(theme)).btn_innolux_ilovephoto.performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		View sheet = form.getWindow().getDecorView();
		Intent camera = choose(theme, sheet, 1);
		// Writes the photo to the Uri the app put in EXTRA_OUTPUT, as a camera would. The result
		// intent is then null because the app already named the file.
		photo(theme.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf((Activity) theme).receiveResult(camera, Activity.RESULT_OK, null);
		upload(form, sheet);
	}

	/** A media store that takes no new photo (its storage is full). */
	public static class FullMediaStore extends MediaStoreProvider {
		/**
		 * Returning null from insert refuses the new photo.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
	}

	/** A cancelled capture, or one the media store does not take, leaves no photo to upload. */
	@Test
	public void cancelledOrUnstoredCameraPhotoAsksForAnother() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
		ThemePavilionsActivityGroup theme = (ThemePavilionsActivityGroup) AppHost.current(AppHost.login());
		((ThemePavilionsActivity) AppHost.current(theme)).btn_innolux_ilovephoto.performClick();
		View sheet = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// A cancelled capture leaves no preview, so confirming still toasts "未選取圖片!".
		shadowOf((Activity) theme).receiveResult(choose(theme, sheet, 1), Activity.RESULT_CANCELED, null);
		sheet.findViewById(R.id.store_photo_upload_confirm_btn).performClick();
		assertEquals("未選取圖片!", ShadowToast.getTextOfLatestToast());

		Intent camera = choose(theme, sheet, 1);
		photo(theme.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf((Activity) theme).receiveResult(camera, Activity.RESULT_OK, null);
		// The capture succeeded but the media store refused it, so the app asks for another photo.
		assertEquals("未取得照片，請重新選取!", ShadowToast.getTextOfLatestToast());
	}

	private static Intent choose(Activity theme, View sheet, int item) {
		sheet.findViewById(R.id.store_photo_select_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// getNextStartedActivityForResult removes the entry it returns; its intent is what
		// receiveResult matches to deliver the result.
		return shadowOf(theme).getNextStartedActivityForResult().intent;
	}

	private static void photo(OutputStream out) throws Exception {
		// try-with-resources closes the stream even if compress throws; the 8x8 bitmap is written
		// as JPEG at quality 90.
		try (out) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void upload(AlertDialog form, View sheet) {
		// The chosen photo must already show in the preview before the upload; on success the
		// toast reads "成功" and the dialog closes.
		assertNotNull(((ImageView) sheet.findViewById(R.id.imageView_photo_preview)).getDrawable());
		((EditText) sheet.findViewById(R.id.editText_store_photo_upload_comment)).setText("今天的午餐");
		sheet.findViewById(R.id.store_photo_upload_confirm_btn).performClick();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isShowing());
	}
}
