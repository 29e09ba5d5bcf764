/*
 * Drives push messaging end to end under Robolectric. Login queues a GCM registration service,
 * which runStartedService builds and runs by hand. push broadcasts a RECEIVE intent, runs the
 * service it starts, and reads the notification posted with id 0. tap hands that notification's
 * saved intent to the main screen through onNewIntent. The tests then check the stored
 * registration, the notification's title and text, the selected tab, and the screen or error toast
 * that follows.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.jalnelin.GCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Push: registration on login, and a push message whose notification opens the right tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** The system runs the service the receiver started: create, start, its worker thread handles the intent. */
	private static void runStartedService() {
		// Robolectric records started services but does not run them, so this pops the next queued
		// start request; the assertion fails if anything other than GCMService was queued first.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMService.class.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, the values the first start of a
		// service would get.
		GCMService service = Robolectric.buildService(GCMService.class, intent).create().startCommand(0, 1).get();
		// The looper is read by reflection from the service's mServiceLooper field and idled, so
		// the queued intent is handled now, before the test goes on.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		AppHost.idle();
	}

	/** Logs in; the registration the login asked for completes. */
	private static IceCreamActivity login() {
		IceCreamActivity main = AppHost.login();
		// The login is expected to have queued the registration service as its next started
		// service, so this runs it to completion.
		runStartedService();
		return main;
	}

	/** A push message arrives as the RECEIVE broadcast; returns the notification the app posts. */
	private static Notification push(String type, String id) {
		Application app = RuntimeEnvironment.getApplication();
		// The intent is addressed to the app's own package and carries that package as its
		// category. contentTitle and contentText become the notification's title and text, which
		// the expert test asserts. data_type and data_id choose the screen a tap opens.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("contentTitle", "iceCream").putExtra("contentText", "新消息")
				.putExtra("data_type", type).putExtra("data_id", id);
		app.sendBroadcast(message);
		AppHost.idle();
		// The receiver only queues the service, so the message is handled and the notification
		// posted here.
		runStartedService();
		// Each push posts under id 0, so in the loop below every call reads the newest
		// notification.
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	/** The user taps the notification while the main screen is on top: it gets the intent, then starts itself anew. */
	private static IceCreamActivity tap(IceCreamActivity main, Notification notification) {
		// Instrumentation is taken from the activity's mInstrumentation field so onNewIntent is
		// delivered as the system would deliver it. The delivered intent is the one saved inside
		// the notification's PendingIntent.
		Instrumentation system = ReflectionHelpers.getField(main, "mInstrumentation");
		system.callActivityOnNewIntent(main, shadowOf(notification.contentIntent).getSavedIntent());
		return (IceCreamActivity) AppHost.next();
	}

	@Test
	public void loginRegistersAndSendsTheIdToServer() {
		login();
		Application app = RuntimeEnvironment.getApplication();
		// A non-empty registration id shows registration finished. The onServer flag in the
		// com.google.android.gcm preferences shows the id was also sent on. A null latest toast
		// shows no error was reported.
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		assertTrue(app.getSharedPreferences("com.google.android.gcm", 0).getBoolean("onServer", false));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expertPushOpensThatDiaryOnTab3() {
		IceCreamActivity main = login();
		Notification notification = push("expert", "2");
		assertEquals("iceCream", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		IceCreamActivity opened = tap(main, notification);
		assertEquals(3, opened.getTabHost().getCurrentTab());
		// The cast lets a null through, so the non-null check below is what proves a diary screen
		// is current.
		ExpertsDiaryContent diary = (ExpertsDiaryContent) AppHost.current(ExpertsDiaryActivityGroup.group);
		assertEquals("2", ExpertsDiaryActivityGroup.mExpertsInfoDetail.id);
		assertTrue(diary != null);
	}

	@Test
	public void newsAndGrouponPushesOpenTab0OnTheirScreens() {
		IceCreamActivity main = login();
		// Each case holds a data_type, a data_id, and the screen class expected in the theme
		// group. The list types ("newses", "groupons") carry an empty id.
		Object[][] cases = {{"news", "1", ThemeNewsContentActivity.class}, {"newses", "", ThemeNewsListViewActivity.class},
				{"groupon", "1", ThemeGrouponContentActivity.class}, {"groupons", "", ThemePavilionsActivity.class}};
		for (Object[] c : cases) {
			IceCreamActivity opened = tap(main, push((String) c[0], (String) c[1]));
			assertEquals(0, opened.getTabHost().getCurrentTab());
			// The failure message names the screen actually shown, so a wrong screen is identified
			// without a debugger.
			assertTrue(c[0] + " shows " + AppHost.current(ThemePavilionsActivityGroup.group),
					((Class<?>) c[2]).isInstance(AppHost.current(ThemePavilionsActivityGroup.group)));
		}
	}

	@Test
	public void unknownIdToastsTheErrorAndStaysOnTab0() {
		IceCreamActivity main = login();
		// The test relies on id 999 matching no expert. The app must then toast an "Error: "
		// message and leave tab 0 selected instead of opening tab 3.
		IceCreamActivity opened = tap(main, push("expert", "999"));
		assertEquals(0, opened.getTabHost().getCurrentTab());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
	}
}
