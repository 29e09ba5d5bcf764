/*
 * Robolectric tests of the login screen. AppHost.launch shows a fresh login screen and
 * AppHost.login gives a logged-in main screen. AppHost.next returns the activity the last action
 * started, or null if there was none. Results are checked through toasts, the screen's finishing
 * state, saved preferences (token, location, local favourites) and the server's favourites read
 * through MemberController.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalladex.api.MemberController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.FavortiesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen: log in, a refused password, auto-login, favourites sent up, sign-up and Back. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void goodLoginSavesTokenAndLocationAndOpensTabs() {
		IceCreamActivity main = AppHost.login();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		// A successful login leaves a non-empty token in preferences.
		assertFalse(SharedPreferencesUtility.getToken().isEmpty());
		// Coordinates are doubles, so they are compared with a 1e-6 tolerance.
		assertEquals(25.0330, SharedPreferencesUtility.GetLocation().getLatitude(), 1e-6);
		assertEquals(121.5654, SharedPreferencesUtility.GetLocation().getLongitude(), 1e-6);
	}

	@Test
	public void wrongPasswordToastsAndStays() {
		LoginActivity login = AppHost.launch();
		AppHost.type(login, R.id.username, AppHost.ACCOUNT);
		AppHost.type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_submit_btn).performClick();
		assertEquals("登入失敗", ShadowToast.getTextOfLatestToast());
		// A refused login starts no activity, and the login screen is not finishing.
		assertNull(AppHost.next());
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedAccountLogsInAgainOnResume() {
		AppHost.login();
		// Launching again after a saved login fills in the account and goes straight to the main
		// screen without a click.
		LoginActivity again = AppHost.launch();
		assertEquals(AppHost.ACCOUNT, ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertTrue(AppHost.next() instanceof IceCreamActivity);
	}

	@Test
	public void localFavouriteStoresAreSentUpAfterLoginAndFailuresKept() {
		LoginActivity login = AppHost.launch();
		// Both ids are saved locally before login. After login, "9" is accepted by the server and
		// dropped from the local list, while "999" fails, stays and causes the toast.
		SharedPreferencesUtility.AddFavorite_Store("9");
		SharedPreferencesUtility.AddFavorite_Store("999");
		AppHost.type(login, R.id.username, "guest");
		AppHost.type(login, R.id.password, "guest1234");
		login.findViewById(R.id.login_submit_btn).performClick();
		assertTrue(AppHost.next() instanceof IceCreamActivity);
		// The store the server knows is sent and removed; the unknown one stays for the next login.
		assertEquals("[999]", SharedPreferencesUtility.getFavorite_Store().toString());
		assertEquals("更新最愛清單失敗", ShadowToast.getTextOfLatestToast());
		// Scans the server's favourites for a store entry with id "9"; the |= keeps the result
		// true once any entry matches.
		boolean onServer = false;
		for (FavortiesInfo f : MemberController.getFavorties())
			onServer |= f.type.equals("store") && f.id.equals("9");
		assertTrue(onServer);
		// Puts guest's server favourites back to empty.
		MemberController.removeFavorite("store", "9"); // guest's favourites stay empty for the other tests
	}

	@Test
	public void signUpOpensRegisterPage() {
		LoginActivity login = AppHost.launch();
		login.findViewById(R.id.signup_btn).performClick();
		RegisterAccountActivity register = (RegisterAccountActivity) AppHost.next();
		register.findViewById(R.id.textView_cancel).performClick();
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerPageOpensImageLinkInViewer() throws Exception {
		// The image link is opened with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity login = AppHost.launch();
		login.findViewById(R.id.signup_btn).performClick();
		RegisterAccountActivity register = (RegisterAccountActivity) AppHost.next();
		WebView web = (WebView) register.findViewById(R.id.ExpertDiaryWebView);
		// shouldOverrideUrlLoading returning true for a .png under server_url means the WebView
		// does not load the image itself; an intent is sent instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, register.getString(R.string.server_url) + "/images/page.png"));
		Intent viewer = AppHost.awaitStarted();
		assertEquals("image/*", viewer.getType());
	}

	@Test
	public void backAsksBeforeClosing() {
		LoginActivity login = AppHost.launch();
		// Back only raises a confirm dialog. The screen finishes after the positive button is
		// pressed and the main looper is idled.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertFalse(login.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(login.isFinishing());
	}
}
