/*
 * Covers tab 0's home screen: the rotating ad banner and where each ad type leads, the end of
 * rotation when the screen is destroyed, and what an ad request with no ads leaves behind. It also
 * covers the menu buttons in each company build, the info dialog and logout. The @Before step logs
 * in and keeps the home screen and its group for every test. opens() taps a button, checks the
 * class the group shows and backs out to home. tapAd() advances the main looper until the banner
 * holds the wanted ad type. OtherCompany is a Resources shadow that changes only the company
 * string, so the home screen builds its other menu.
 */
package tw.raltelor.app.icecream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import com.jalladex.api.SharedPreferencesUtility;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/** Tab 0's home: the ad banner, the menu rows, the info dialog and logout. */
@RunWith(RobolectricTestRunner.class)
public class ThemeHomeTest {
	/**
	 * The theme tab's activity group; each screen opened from home is shown inside it.
	 */
	private ThemePavilionsActivityGroup group;
	private ThemePavilionsActivity home;

	@Before
	public void loginShowsHome() {
		home = ThemeTab.home();
		group = ThemeTab.group();
	}

	/** Taps a menu button; the group shows the screen it opens, then Back shows home again. */
	private Activity opens(View button, Class<? extends Activity> screen) {
		// The class is matched exactly, so a subclass would fail the check.
		button.performClick();
		Activity shown = ThemeTab.shown();
		assertEquals(screen, shown.getClass());
		// Back goes through the group, and the check that follows requires the home screen to be
		// attached again.
		group.back();
		assertTrue(ThemeTab.shows(home));
		return shown;
	}

	/** Waits until the rotating banner shows an ad of this type, then taps it. */
	private Activity tapAd(String type) {
		// The loop advances at most 90 seconds, one second per pass, and stops as soon as the
		// wanted type is current. At 15 s a step that covers six rotations. If the type never
		// appears, the banner is tapped anyway and the caller's instanceof check fails.
		for (int s = 0; s < 90 && !home.mADsInfo.type.equals(type); s++) shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		home.theme_adv_banner_btn.performClick();
		return ThemeTab.shown();
	}

	@Test
	public void bannerRotatesTheThemeAdsAndOpensEach() {
		// Right after login the banner holds a news ad.
		assertEquals("news", home.mADsInfo.type);
		assertTrue(tapAd("news") instanceof ThemeNewsContentActivity);
		group.back();
		assertTrue(tapAd("groupon") instanceof ThemeGrouponContentActivity);
		group.back();
		assertTrue(tapAd("event") instanceof ThemeEventsContentActivity);
		group.back();
		// The expert ad leaves the theme tab, so instead of a shown screen the test checks the
		// main activity's current tab and the experts group.
		tapAd("expert");
		IceCreamActivity main = (IceCreamActivity) group.getParent();
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertTrue(AppHost.current(ExpertsDiaryActivityGroup.group) instanceof ExpertsDiaryContent);
	}

	@Test
	public void bannerRotationEndsWithTheScreen() {
		// Destroys the home screen under its id in the group's local activity manager, with finish
		// set to true.
		group.getLocalActivityManager().destroyActivity("ThemePavilionsActivity", true);
		int shown = home.mCounter;
		// Twenty seconds is more than one rotation step, so an unchanged counter means rotation
		// stopped.
		shadowOf(getMainLooper()).idleFor(20, TimeUnit.SECONDS); // a rotation step is 15 s
		assertEquals(shown, home.mCounter);
	}

	/** Back on the tab, an ad request that brings no ads leaves the banner's ad as it was. */
	@Test
	public void noAdsOnResumeKeepTheBanner() {
		IceCreamActivity main = (IceCreamActivity) group.getParent();
		String shown = home.mADsInfo.type;
		// Leaving the tab and returning makes home resume and request ads again.
		main.getTabHost().setCurrentTab(1);
		SharedPreferencesUtility.setToken("expired"); // the server answers without ads
		main.getTabHost().setCurrentTab(0);
		assertEquals(shown, home.mADsInfo.type);
	}

	@Test
	public void innoluxMenuOpensItsScreens() {
		// The three buttons open the same list class and differ only in the tag_id extra, 1, 2 and
		// 3.
		assertEquals("1", opens(home.btn_innolux_hope, ExpertsDiaryListViewActivity.class).getIntent().getStringExtra("tag_id"));
		assertEquals("2", opens(home.btn_innolux_heart, ExpertsDiaryListViewActivity.class).getIntent().getStringExtra("tag_id"));
		assertEquals("3", opens(home.btn_innolux_fp, ExpertsDiaryListViewActivity.class).getIntent().getStringExtra("tag_id"));
		opens(home.btn_innolux_activitymsg, StuffListViewActivity.class);
		opens(home.btn_innolux_111, ContractedStoreListViewActivity.class);
		opens(home.btn_benefit, ThemeNewsListViewActivity.class);
		opens(home.btn_biting, ThemeGrouponListViewActivity.class);
		opens(home.btn_passbook, ThemePassBookListViewActivity.class);
		opens(home.btn_setting, ThemeUserSettingActivity.class);
		// This build's menu has no health button.
		assertNull(home.btn_health);
		home.btn_innolux_ilovephoto.performClick();
		// Confirming the upload with no picture chosen is refused with a toast.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.store_photo_upload_confirm_btn).performClick();
		assertEquals("未選取圖片!", ShadowToast.getTextOfLatestToast());
	}

	/** Another build: the same home with a company other than INNOLUX. */
	@Implements(Resources.class)
	public static class OtherCompany extends ShadowResources {
		/**
		 * The real Resources object that the shadow stands in for, needed to forward every other
		 * string id.
		 */
		@RealObject Resources real;

		@ForType(Resources.class)
		interface Original {
			@Direct String getString(int id);
		}

		@Implementation
		protected String getString(int id) {
			// Only the company string id is changed; every other id returns the real resource.
			return id == R.string.Company ? "AUO" : Reflector.reflector(Original.class, real).getString(id);
		}
	}

	@Test
	@Config(shadows = OtherCompany.class)
	public void otherBuildsMenuHasHealthInsteadOfTheInnoluxRows() {
		// With another company the first company-specific row is not created, and the empty slot
		// is kept invisible.
		assertNull(home.btn_innolux_hope);
		assertEquals(View.INVISIBLE, home.btn_empty.getVisibility());
		opens(home.btn_health, ThemeHealthListViewActivity.class);
		opens(home.btn_benefit, ThemeNewsListViewActivity.class);
		opens(home.btn_biting, ThemeGrouponListViewActivity.class);
		opens(home.btn_passbook, ThemePassBookListViewActivity.class);
		opens(home.btn_setting, ThemeUserSettingActivity.class);
		opens(home.btn_umc_special, ContractedStoreListViewActivity.class);
	}

	@Test
	public void addedRowsReachTheScreensNothingElseOpened() {
		// Each list must have at least one data row after it opens.
		assertFalse(ThemeTab.rows(opens(home.btn_activities, ThemeEventsListViewActivity.class)).isEmpty());
		opens(home.btn_eat_map, ThemeEatMapActivity.class);
		assertFalse(ThemeTab.rows(opens(home.btn_fineart, ThemeFineartListViewActivity.class)).isEmpty());
		Activity special = opens(home.btn_umc_special, ContractedStoreListViewActivity.class);
		// The first data row of the contracted-store list starts with its category text.
		assertTrue(ThemeTab.rows(special).get(0).startsWith("特約商店"));
		opens(home.btn_auction, AuctionMainActivity.class);
	}

	@Test
	public void infoDialogAndLogout() {
		home.actionbar_info.performClick();
		// Info item 0 shows the version and item 1 the credits line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		home.actionbar_info.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Powered by Sample Works ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		home.actionbar_back.performClick();
		// Cancelling the logout prompt starts no activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		home.actionbar_back.performClick();
		// Confirming the logout clears auto login and starts the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertFalse(SharedPreferencesUtility.GetAutoLogin());
		assertTrue(AppHost.next() instanceof LoginActivity);
	}
}
