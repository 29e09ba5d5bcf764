/*
 * Robolectric tests of the main tab screen, IceCreamActivity, after login. The UmcBuild shadow
 * makes the Company string read "UMC" for the one test that asks for it. Helpers reach the
 * LocationManager, force a pause and resume, pop started intents, and find a showing AlertDialog
 * by its title. Location and filter results are read from IceCreamActivity's static fields and
 * from SharedPreferencesUtility. The test that nulls mFiltersInfo relies on resume filling it
 * again.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalladex.api.SharedPreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The main tab screen: its five tabs, the UMC auction tab, app news, location and filters. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/** The UMC build: the Company string resource reads "UMC". */
	@Implements(Resources.class)
	public static class UmcBuild extends ShadowResources {
		/**
		 * The Resources instance this shadow stands over; calls are forwarded to it.
		 */
		@RealObject Resources real;

		@Implementation
		protected String getString(int id) {
			// Only R.string.Company is replaced. Every other id goes through the reflector's
			// direct call to the real getString, which does not come back into this shadow.
			return id == R.string.Company ? "UMC" : reflector(Plain.class, real).getString(id);
		}

		@ForType(Resources.class)
		interface Plain {
			@Direct String getString(int id);
		}
	}

	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
	}

	/** The system pauses the screen and resumes it (another screen came and went). */
	private static void pauseAndResume(Activity activity) {
		// The activity's Instrumentation is read from its private mInstrumentation field, so
		// onPause and onResume run without another activity being started.
		Instrumentation system = ReflectionHelpers.getField(activity, "mInstrumentation");
		system.callActivityOnPause(activity);
		system.callActivityOnResume(activity);
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one
		// started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static AlertDialog dialogTitled(String title) {
		// Walks every dialog shown so far, skips those already closed, and returns the first
		// AlertDialog whose title matches. It returns null when none does, which lets tests assert
		// a dialog's absence.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) return (AlertDialog) d;
		return null;
	}

	@Test
	public void fiveTabsHostTheirGroupsWithIndicators() {
		IceCreamActivity main = AppHost.login();
		TabWidget tabs = main.getTabHost().getTabWidget();
		Class<?>[] groups = {ThemePavilionsActivityGroup.class, ContractedStoreActivityGroup.class,
				StuffActivityGroup.class, ExpertsDiaryActivityGroup.class, AuctionActivityGroup.class};
		// For tab i, the click must show group i with no volume-key hold, select tab i and leave
		// tab (i + 1) % 5 unselected. For example, i = 4 checks tab 0.
		for (int i = 0; i < 5; i++) {
			tabs.getChildTabViewAt(i).performClick();
			AppHost.idle();
			assertTrue(groups[i].isInstance(AppHost.current(main)));
			assertFalse(AppHost.keepsVolumeKey(AppHost.current(main)));
			assertTrue(tabs.getChildTabViewAt(i).isSelected());
			assertFalse(tabs.getChildTabViewAt((i + 1) % 5).isSelected());
		}
	}

	@Test
	@Config(shadows = UmcBuild.class)
	public void umcAuctionTabLaunchesAgenXOrOffersItsStorePage() {
		IceCreamActivity main = AppHost.login();
		// Not installed: the dialog offers the store page.
		main.getTabHost().getTabWidget().getChildAt(4).performClick();
		// With AgenX missing, clicking tab 4 leaves the current tab at 0 and shows the install
		// dialog.
		assertEquals(0, main.getTabHost().getCurrentTab());
		dialogTitled("AgenX尚未安裝").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("market://details?id=tw.raltelor.app.agenx", started().getDataString());
		// No store app can open it: a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.getTabHost().getTabWidget().getChildAt(4).performClick();
		dialogTitled("AgenX尚未安裝").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Android Market is not installed; cannot install AgenX", ShadowToast.getTextOfLatestToast());
		// Installed: the tab launches it.
		ComponentName agenx = new ComponentName("tw.raltelor.app.agenx", "tw.raltelor.app.agenx.Main");
		// Registering an activity with a MAIN/LAUNCHER filter for the AgenX package makes it
		// resolvable, so tab 4 starts it directly.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(agenx);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(agenx, launcher);
		main.getTabHost().getTabWidget().getChildAt(4).performClick();
		assertEquals(agenx, started().getComponent());
	}

	@Test
	public void appNewsFromServerShowsInDialog() {
		AppHost.login();
		AlertDialog news = dialogTitled("歡迎使用");
		assertEquals("新版本提供電子票券與拍賣功能。", ((TextView) news.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void locationFixesAreKeptAndSaved() {
		// With the network provider on before login, no "提醒" settings dialog is shown.
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AppHost.login();
		assertNull(dialogTitled("提醒"));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(24.8);
		fix.setLongitude(121.0);
		// The simulated fix must reach both the static current location and the saved location.
		shadowOf(locations()).simulateLocation(fix);
		AppHost.idle();
		assertEquals(24.8, IceCreamActivity.mCurrentLocation.getLatitude(), 1e-6);
		assertEquals(121.0, SharedPreferencesUtility.GetLocation().getLongitude(), 1e-6);
	}

	@Test
	public void filtersAreLoadedOnResume() {
		IceCreamActivity main = AppHost.login();
		// Cleared first so that a non-null value after resume proves resume loaded it.
		IceCreamActivity.mFiltersInfo = null;
		pauseAndResume(main);
		assertNotNull(IceCreamActivity.mFiltersInfo);
		// The loaded filters hold three stores, and their first area is "大安區".
		assertEquals(3, IceCreamActivity.mFiltersInfo.Store_IDName.size());
		assertEquals("大安區", IceCreamActivity.mFiltersInfo.Store_Area.get(0));
	}

	@Test
	public void providerOffAsksForLocationSettingsOnEachResume() {
		IceCreamActivity main = AppHost.login();
		// The positive button stores the GPS setting as enabled and opens the system location
		// settings.
		dialogTitled("提醒").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(SharedPreferencesUtility.getEnableGPS());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		// With the provider still off, each resume asks again. The negative button stores the
		// setting as disabled and toasts the fallback message.
		pauseAndResume(main);
		dialogTitled("提醒").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(SharedPreferencesUtility.getEnableGPS());
		assertEquals("未開啟網路定位服務，預設為公司地址!!", ShadowToast.getTextOfLatestToast());
		// Turned on in the settings: back on the screen, fixes arrive.
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// After the provider is turned on, a resume starts listening, so the next fix updates the
		// current location.
		pauseAndResume(main);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(25.1);
		shadowOf(locations()).simulateLocation(fix);
		AppHost.idle();
		assertEquals(25.1, IceCreamActivity.mCurrentLocation.getLatitude(), 1e-6);
	}
}
