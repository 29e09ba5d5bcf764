/*
 * Covers the settings screen reached from the home screen, logging in as the guest through the
 * login screen before each test. dialog() and press() act on the latest alert dialog; press() also
 * idles so the dialog's work finishes. field() finds a dialog's text box, and change() taps a row,
 * types into its dialog and presses OK. loginAgain() asks the server for a new auth token, and the
 * test reads the guest's stored profile back from its answer. Tests cover the profile fields, the
 * password, the avatar upload, phone binding with a texted code, the switches, Facebook sharing,
 * info and logout.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.jalladex.api.MemberController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuthInfo;
import com.jalladex.api.datastructure.SetMemberType;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from home by the guest account (the seeded account stays as it is). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSettingTest {
	/**
	 * The guest's home screen, the starting point of settings().
	 */
	private ThemePavilionsActivity home;
	/**
	 * The group receives activity results for the settings screen, so the tests deliver results to
	 * it.
	 */
	private ThemePavilionsActivityGroup group;

	@Before
	public void loginAsGuest() {
		// Each test starts with no active Facebook session.
		Session.setActiveSession(null);
		home = ThemeTab.home("guest", "guest1234");
		group = ThemeTab.group();
	}

	/**
	 * Opens settings from home and returns the screen the group shows next.
	 */
	private ThemeUserSettingActivity settings() {
		home.btn_setting.performClick();
		return ThemeTab.shown();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles after the click so toasts and updates caused by the button exist before the test reads
	 * them.
	 */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		AppHost.idle();
	}

	/** The first text field of a view tree. */
	private static EditText field(View view) {
		// Searches depth-first in child order and returns null when the tree has no EditText.
		if (view instanceof EditText) return (EditText) view;
		// The instanceof check in the condition ends the loop at once for a view that is not a
		// group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = field(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Taps a row, types into the dialog it opens and presses OK. */
	private static void change(View row, String text) {
		// The row's tap must open a dialog, because its decor view is searched for the text field.
		row.performClick();
		field(dialog().getWindow().getDecorView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Writes a small real JPEG so the upload has image bytes to send.
	 */
	private static File photo(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8 by 8 bitmap at quality 90; the try block closes the stream before the file is
			// returned.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Asks for a new token with the guest's credentials and returns the AuthInfo, whose fields
	 * hold what the server stored.
	 */
	private AuthInfo loginAgain(Activity activity) {
		return MiscController.getAuthToken("guest", "guest1234", activity.getResources().getDisplayMetrics());
	}

	@Test
	public void profileNameMobileAndEmailReachTheServer() {
		ThemeUserSettingActivity settings = settings();
		assertEquals("guest", settings.theme_login_id.getText().toString());
		assertEquals(SharedPreferencesUtility.getNickName(), settings.theme_user_setting_name.getText().toString());
		// An empty name is refused with a failure toast before the valid name is set.
		change(settings.change_show_name_textView, "");
		assertEquals("更改失敗!", ShadowToast.getTextOfLatestToast());
		change(settings.change_show_name_textView, "冰淇淋迷");
		assertEquals("冰淇淋迷", settings.theme_user_setting_name.getText().toString());
		change(settings.phone_number_textView, "0911222333");
		change(settings.email_textView, "fan@ice.example");
		AuthInfo saved = loginAgain(settings);
		// The three saved fields are joined with single spaces to compare them in one assertion.
		assertEquals("冰淇淋迷 0911222333 fan@ice.example", saved.nickname + " " + saved.mobile + " " + saved.email);
		settings.actionbar_back.performClick();
		assertTrue(ThemeTab.shows(home));
	}

	@Test
	public void passwordMustBeTypedTwiceAlike() {
		ThemeUserSettingActivity settings = settings();
		settings.change_password_textView.performClick();
		TextView hint = dialog().findViewById(R.id.TextView_PwdProblem);
		((EditText) dialog().findViewById(R.id.EditText_Pwd)).setText("guest1234");
		((EditText) dialog().findViewById(R.id.EditText_Pwd_Again)).setText("guest12");
		// The hint updates as the two fields are typed, before OK is pressed.
		assertEquals(settings.getString(R.string.settings_pwd_not_equal), hint.getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("密碼不同!!", ShadowToast.getTextOfLatestToast());

		settings.change_password_textView.performClick();
		// A dialog left blank is refused with the no-password toast.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("不可沒有密碼!!", ShadowToast.getTextOfLatestToast());

		settings.change_password_textView.performClick();
		hint = dialog().findViewById(R.id.TextView_PwdProblem);
		((EditText) dialog().findViewById(R.id.EditText_Pwd)).setText("guest1234");
		((EditText) dialog().findViewById(R.id.EditText_Pwd_Again)).setText("guest1234");
		assertEquals(settings.getString(R.string.settings_pwd_equal), hint.getText().toString());
		// The new password equals the old one, so the guest can still log in with guest1234
		// afterwards.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("guest1234", SharedPreferencesUtility.getPWD());
	}

	@Test
	public void avatarFromTheGalleryOrTheCameraIsUploaded() throws Exception {
		ThemeUserSettingActivity settings = settings();
		String before = SharedPreferencesUtility.getImage();
		settings.change_user_photo_textView.performClick();
		shadowOf(dialog()).clickOnItem(0);
		// The gallery pick is started for a result from the group, so the result is sent back to
		// the group.
		Intent pick = shadowOf((Activity) group).getNextStartedActivityForResult().intent;
		// A cancelled pick leaves the stored image unchanged.
		shadowOf((Activity) group).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(before, SharedPreferencesUtility.getImage());
		shadowOf((Activity) group).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo(File.createTempFile("avatar", ".jpg")))));
		AppHost.idle();
		String picked = SharedPreferencesUtility.getImage();
		assertNotEquals(before, picked);
		// The new image URL must also come back in a fresh login answer.
		assertEquals(picked, loginAgain(settings).image);

		// The camera writes the agreed file and its result carries no data. (The camera request
		// itself is not sent here: the framework would ask the media store to scan the file first,
		// which the test device's media store does not answer.)
		photo(new File(Environment.getExternalStorageDirectory(), "icecream_photo.jpg"));
		// A camera result carries no data; the request code alone marks it as a picture taken.
		group.onActivityResult(ThemeUserSettingActivity.TAKE_PICTURE, Activity.RESULT_OK, null);
		AppHost.idle();
		assertTrue(SharedPreferencesUtility.getImage().contains("/uploads/"));
		assertNotEquals(picked, SharedPreferencesUtility.getImage());
	}

	@Test
	public void phoneIsBoundWithTheTextedCode() {
		ThemeUserSettingActivity settings = settings();
		// The number is "09" plus the last eight digits of the current time, zero-padded. For
		// example, a time ending in 12345678 gives 0912345678, so runs rarely reuse a number.
		change(settings.phone_number_textView, String.format("09%08d", System.currentTimeMillis() % 100000000));
		settings.toggleButton_phone_binding.performClick();
		// The switch stays off until a code is confirmed.
		assertFalse(settings.toggleButton_phone_binding.isChecked());
		// "send SMS" on the first prompt; a code still pending from an earlier run is resent instead.
		press(shadowOf(dialog()).getTitle().toString().equals("提醒") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL);
		// Takes the six digits after 驗證碼 in the toast. If no code matches, the whole toast text is
		// left as it is.
		String code = ShadowToast.getTextOfLatestToast().replaceAll(".*驗證碼 (\\d{6}).*", "$1");

		settings.phone_binding_textView.performClick();
		assertEquals("請輸入簡訊碼", shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// OK with no code typed is refused with a toast.
		assertEquals("沒有輸入簡訊碼!!", ShadowToast.getTextOfLatestToast());
		settings.phone_binding_textView.performClick();
		field(dialog().getWindow().getDecorView()).setText(code);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.toggleButton_phone_binding.isChecked());
		// Once bound, the switch stays on and is disabled.
		assertFalse(settings.toggleButton_phone_binding.isEnabled());
		assertEquals("1", SharedPreferencesUtility.GetPhoneBinding());
		// Sets the member's phone back to an empty string on the server after the binding.
		MemberController.setMemberMeta(SetMemberType.iPhoneNumber, "", null);
	}

	@Test
	public void switchesAreKeptAndPushChoicesSent() {
		ThemeUserSettingActivity settings = settings();
		boolean gps = settings.CheckBox_EnableGPS.isChecked();
		settings.RelativeLayout_EnableGPS.performClick();
		// The GPS choice is stored as soon as its row is tapped.
		assertEquals(!gps, SharedPreferencesUtility.getEnableGPS());
		boolean news = settings.CheckBox_EnableNewsInfo.isChecked(), notes = settings.CheckBox_EnableNotification.isChecked();
		settings.CheckBox_EnableNewsInfo.performClick();
		settings.RelativeLayout_EnableNotification.performClick();
		assertEquals(!notes, settings.CheckBox_EnableNotification.isChecked());
		// loginAgain runs before the news and notification preferences are read, and both are
		// expected to have flipped by then.
		loginAgain(settings);
		assertEquals(!news, SharedPreferencesUtility.getEnableNewsInfo());
		assertEquals(!notes, SharedPreferencesUtility.getEnableNotification());
	}

	@Test
	public void facebookConnectsAndDisconnects() {
		// A result that is no picture reaches the group before any Facebook session exists.
		group.onActivityResult(0xface, Activity.RESULT_CANCELED, null);
		ThemeUserSettingActivity settings = settings();
		assertFalse(SharedPreferencesUtility.GetFBShare());
		// Tapping the button turns sharing on and shows the enabled icon.
		settings.FBloginButton.performClick();
		assertTrue(SharedPreferencesUtility.GetFBShare());
		assertEquals(R.drawable.icon_fb_enable, shadowOf(settings.FBloginButton.getDrawable()).getCreatedFromResId());
		// Facebook's login result: the group passes it on and asks for the publish permission.
		group.onActivityResult(0xface, Activity.RESULT_OK, null);
		// After the login result reaches the group, the session must hold the publish permission.
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		settings.FBloginButton.performClick();
		// A second tap turns sharing off and shows the disabled icon.
		assertFalse(SharedPreferencesUtility.GetFBShare());
		assertEquals(R.drawable.icon_fb_disable, shadowOf(settings.FBloginButton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void infoAndLogout() {
		ThemeUserSettingActivity settings = settings();
		settings.actionbar_info.performClick();
		shadowOf(dialog()).clickOnItem(0);
		// Item 0 shows the version and item 1 the credits line, as on the home screen.
		assertEquals("1.0", shadowOf(dialog()).getMessage());
		settings.actionbar_info.performClick();
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Powered by Example Studio ", shadowOf(dialog()).getMessage());
		settings.logout_TextView.performClick();
		// Confirming logout clears auto login and starts the login screen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(SharedPreferencesUtility.GetAutoLogin());
		assertTrue(AppHost.next() instanceof LoginActivity);
	}
}
