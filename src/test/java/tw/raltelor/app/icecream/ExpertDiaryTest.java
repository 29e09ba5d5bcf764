/*
 * Checks the expert diary screens reached from the fourth tab, from the home menu's theme button
 * and from a push notification. Tests log in through AppHost, select a tab or click a menu button,
 * idle the looper, and then read the current screen of the static group field
 * ExpertsDiaryActivityGroup.group or ThemePavilionsActivityGroup.group. List counts subtract 2 for
 * the header and footer rows, and diary text is checked in the HTML last loaded into the diary's
 * WebView.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridetia.listview.ExpertsContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The expert diary: its tab, the theme's tag lists (INNOLUX build) and a push naming one diary. */
@RunWith(RobolectricTestRunner.class)
public class ExpertDiaryTest {
	@Test
	public void diaryTabOpensAnArticleWithImageLinkAndOrder() {
		// External storage is reported as mounted before the image link below is followed; its
		// preview Uri ends in an iceCream file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.login().getTabHost().setCurrentTab(3);
		AppHost.idle();
		ExpertsDiaryActivityGroup group = ExpertsDiaryActivityGroup.group;
		ListView list = (ListView) AppHost.current(group).findViewById(R.id.list);
		// Four diaries, not counting the header and footer.
		assertEquals(4, list.getCount() - 2);
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		AppHost.idle();
		// The count is still four after load-more, so there is no second page.
		assertEquals(4, list.getCount() - 2);

		// Position 1 is the first diary, and clicking it opens its content in the same group.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ExpertsDiaryContent diary = (ExpertsDiaryContent) AppHost.current(group);
		WebView web = (WebView) diary.findViewById(R.id.ExpertDiaryWebView);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The HTML carries a style that makes images full width, as well as the article's text.
		assertTrue(html, html.contains("img {width:100%;}") && html.contains("-12°C"));
		// A link to a server image is taken over by the client (it returns true) and starts a
		// preview activity, which AppHost.awaitStarted waits for.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, diary.getString(R.string.server_url) + "/images/expert_1.png"));
		Intent preview = AppHost.awaitStarted();
		assertTrue(preview.getData().toString().endsWith("iceCream/image_preview.jpg"));

		// Opened from the list, the diary shows a signup section.
		assertTrue(AppHost.screen(group.getWindow().getDecorView()).contains("報名講座"));
		ViewGroup body = (ViewGroup) diary.findViewById(R.id.expert_diary_content_LinearLayout);
		// The body's second child opens the order screen.
		body.getChildAt(1).performClick();
		assertTrue(AppHost.next() instanceof OrderActivity);

		diary.findViewById(R.id.actionbar_back).performClick();
		// Back returns to the list, which still shows the theme's title.
		assertTrue(AppHost.screen(group.getWindow().getDecorView()).contains("夜市美食日記"));
	}

	/** Back on the tab, the list reloads; until the reload is shown, it keeps the rows it drew. */
	@Test
	public void tabShownAgainReloadsTheList() {
		IceCreamActivity main = AppHost.login();
		main.getTabHost().setCurrentTab(3);
		AppHost.idle();
		ListView list = (ListView) AppHost.current(ExpertsDiaryActivityGroup.group).findViewById(R.id.list);
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(3);
		for (int y = 300; y >= 100; y -= 100) // the user swipes the list up before the reload is shown
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		// After the swipe and idling, the list holds the four reloaded rows.
		AppHost.idle();
		assertEquals(4, list.getCount() - 2);
	}

	/** In ad mode the banner and the diary rows keep their own views as the list scrolls down and back. */
	@Test
	public void adModeBannerAndDiaryRowsKeepTheirViewsWhileScrolling() {
		AppHost.login().getTabHost().setCurrentTab(3);
		AppHost.idle();
		ExpertsDiaryListViewActivity list = (ExpertsDiaryListViewActivity) AppHost.current(ExpertsDiaryActivityGroup.group);
		// The screen's own diary list is read by reflection and wrapped in a fresh adapter with
		// the flag set to true.
		ListView rows = AppHost.scrolled(list, new ExpertsContentAdapter(list,
				ReflectionHelpers.getField(list, "Expert_info"), true, ImageLoader.getInstance()));
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	@Test
	public void themeTagListShowsItsDiariesAndGoesBack() {
		AppHost.login();
		ThemePavilionsActivityGroup group = ThemePavilionsActivityGroup.group;
		((ThemePavilionsActivity) AppHost.current(group)).btn_innolux_hope.performClick();
		AppHost.idle();
		ExpertsDiaryListViewActivity list = (ExpertsDiaryListViewActivity) AppHost.current(group);
		String shown = AppHost.screen(group.getWindow().getDecorView());
		// The theme list shows only the diaries with its tag: one that belongs is listed and one
		// that doesn't is absent.
		assertTrue(shown, shown.contains("雪花冰的祕密") && !shown.contains("手沖咖啡入門"));
		ListView rows = (ListView) list.findViewById(R.id.list);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ExpertsDiaryContent diary = (ExpertsDiaryContent) AppHost.current(group);
		assertTrue(shadowOf((WebView) diary.findViewById(R.id.ExpertDiaryWebView)).getLastLoadDataWithBaseURL().data.contains("-12°C"));
		diary.findViewById(R.id.actionbar_back).performClick();
		assertTrue(AppHost.screen(group.getWindow().getDecorView()).contains("雪花冰的祕密"));
	}

	@Test
	public void diaryOpenedFirstByAPushGoesBackToTheList() {
		IceCreamActivity main = AppHost.login();
		// The intent is built with the extras a push notification carries: type expert and diary
		// id 2.
		Intent tap = new Intent(main, IceCreamActivity.class).putExtra("data_type", "expert").putExtra("data_id", "2");
		// The user taps the push's notification: the system hands its intent to the running main screen.
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, tap));
		AppHost.next();
		ExpertsDiaryActivityGroup group = ExpertsDiaryActivityGroup.group;
		ExpertsDiaryContent diary = (ExpertsDiaryContent) AppHost.current(group);
		// Opened from a push, the diary has no signup section.
		assertFalse(AppHost.screen(group.getWindow().getDecorView()).contains("報名講座"));
		diary.findViewById(R.id.actionbar_back).performClick();
		AppHost.idle();
		// Back goes to the diary list, even though the list had not been shown before.
		assertTrue(AppHost.current(group) instanceof ExpertsDiaryListViewActivity);
		assertTrue(AppHost.screen(group.getWindow().getDecorView()).contains("冰淇淋的溫度學"));
	}
}
