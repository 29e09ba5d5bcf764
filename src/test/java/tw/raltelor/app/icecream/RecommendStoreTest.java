/*
 * Exercises the store tab's recommend-a-store form. openForm logs in, opens the form inside the
 * store group, and fills the stores and form fields that the other helpers read, so every test
 * calls it first. The album is started for a result by the store group, not the form, so pickPhoto
 * takes the started intent from the group and answers it there with a real PNG file. confirm taps
 * the confirm button and returns the dialog that follows.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The store tab's "recommend a store" form, whose album results come back through the store group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendStoreTest {
	/**
	 * Set by openForm. pickPhoto reads the album request from this activity and delivers the
	 * result to it, because the request is recorded on the group.
	 */
	private ContractedStoreActivityGroup stores;
	private Activity form;

	@Test
	public void recommendAStoreWithAPhotoAndSeeItLogged() throws Exception {
		openForm();
		pickPhoto();
		// The photo options only become visible once the returned image has been handled, so this
		// also checks the result reached the form through the group.
		assertEquals(View.VISIBLE, form.findViewById(R.id.photo_options).getVisibility());
		AppHost.type(form, R.id.store, "巷尾豆花");
		AppHost.type(form, R.id.tel, "02-2700-2222");
		AppHost.type(form, R.id.address, "台北市大安區和平東路三段3號");
		AppHost.type(form, R.id.memo, "花生豆花");
		AlertDialog done = confirm();
		assertEquals("成功", shadowOf(done).getTitle());
		// Confirming the success dialog is expected to reset the form; the empty store field
		// checked next shows that.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("", ((TextView) form.findViewById(R.id.store)).getText().toString());
		// On the form, the action bar's filter button opens the log of recommendations. The group
		// window's text must then hold the new store on its first line and the 審核中 status.
		form.findViewById(R.id.actionbar_filter).performClick();
		String log = AppHost.screen(stores.getWindow().getDecorView());
		assertTrue(log, log.contains("#line1 巷尾豆花") && log.contains("#status 審核中"));
	}

	@Test
	public void refusedWithoutPhotoAndNameButAPhotoAloneIsEnough() throws Exception {
		openForm();
		// With neither a photo nor a store name, confirm refuses with the incomplete-information
		// toast. The second half shows that a photo with every text field empty is enough.
		form.findViewById(R.id.btn_Confirm).performClick();
		assertEquals("資訊未完整!", ShadowToast.getTextOfLatestToast());
		pickPhoto();
		assertEquals("成功", shadowOf(confirm()).getTitle());
	}

	/** Store tab → 推薦店家: the form runs and shows in the store group. */
	private void openForm() {
		IceCreamActivity main = AppHost.login();
		main.getTabHost().setCurrentTab(1);
		stores = (ContractedStoreActivityGroup) AppHost.current(main);
		AppHost.current(stores).findViewById(R.id.store_rcstore).performClick();
		AppHost.idle();
		form = AppHost.current(stores);
	}

	/** 拍照 → 從相簿選擇照片; the album answers the store group with a real image file. */
	private void pickPhoto() throws Exception {
		form.findViewById(R.id.take_photo).performClick();
		// Item 1 of the source dialog is the album choice named in the comment above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf((Activity) stores).getNextStartedActivityForResult().intent;
		// An 8x8 PNG is written to a temp file so the app decodes a real image rather than an
		// empty or missing file.
		File file = File.createTempFile("shop", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries the file's Uri as its data, the form in which an album pick returns a
		// photo.
		shadowOf((Activity) stores).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private AlertDialog confirm() {
		form.findViewById(R.id.btn_Confirm).performClick();
		AppHost.idle();
		// The latest dialog is taken as confirm's answer; if confirm shows no dialog, an earlier
		// one is returned and the title check fails.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
