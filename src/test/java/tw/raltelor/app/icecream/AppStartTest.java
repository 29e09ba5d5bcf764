/*
 * Launches the app, logs in and switches through each main tab, printing each screen's texts and
 * controls for reading in the test output.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens login, the seeded account logs in, the main tabs come up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherLoginOpensTheFiveTabs() {
		LoginActivity login = AppHost.launch();
		System.out.println("== Login\n" + AppHost.screen(login.getWindow().getDecorView()));
		// AppHost.login launches its own login screen, so the one above is only used for the first
		// dump.
		IceCreamActivity main = AppHost.login();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		System.out.println("== Main, tab 0\n" + AppHost.screen(main.getWindow().getDecorView()));
		// Tab 0's content is the theme pavilions group.
		assertTrue(AppHost.current(main) instanceof ThemePavilionsActivityGroup);
		for (int i = 1; i < 5; i++) {
			main.getTabHost().setCurrentTab(i);
			// Idling lets each tab's delayed list loads run before its content is printed.
			AppHost.idle();
			System.out.println("== Main, tab " + i + "\n" + AppHost.screen(main.getTabHost().getTabContentView()));
		}
	}
}
