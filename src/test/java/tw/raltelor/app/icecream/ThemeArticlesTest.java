/*
 * Opens the theme group's health, fine art and news article screens without a home button. They
 * are opened either through StartListActivity with a type, or by setting the group's static start
 * fields before building it. readThroughTheGroup follows one list: three rows, the first one
 * tapped, the article's HTML checked, then back to the list. openedOn needs the matching detail
 * field, fetched through a controller whose mContext is a logged-in activity, set before it runs.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalladex.api.HealthController;
import com.jalladex.api.NewsController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridetia.listview.FineartContentAdapter;
import com.pridetia.listview.HealthContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Health and fine art articles, whose lists no home button of the default company opens: the group
 * opens them by type, as the app's code does.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeArticlesTest {
	private static void readThroughTheGroup(String type, String firstRow, String article) {
		ThemePavilionsActivity home = ThemeTab.home();
		ThemeTab.group().StartListActivity(home, type);
		Activity list = ThemeTab.shown();
		// This check runs before AppHost.idle; the rows are read only after it.
		assertTrue(ThemeTab.keepsRowsOnReturn(list));
		AppHost.idle();
		assertEquals(3, ThemeTab.rows(list).size());
		assertEquals(firstRow, ThemeTab.rows(list).get(0));
		ThemeTab.tap(list, 1);
		Activity content = ThemeTab.shown();
		String html = shadowOf((WebView) content.findViewById(R.id.ExpertDiaryWebView)).getLastLoadDataWithBaseURL().data;
		// The HTML loaded into the WebView must contain both the article text and the CSS rule
		// that makes every image as wide as the page.
		assertTrue(html, html.contains(article) && html.contains("img {width:100%;}"));
		content.findViewById(R.id.actionbar_back).performClick();
		// Back from the article must show the same list activity again, not a new one.
		assertTrue(ThemeTab.shows(list));
	}

	/** The group as the app opens it when it is set to start on an article of this type. */
	private static ThemePavilionsActivityGroup openedOn(String type) {
		// bIsList false and mType are static and read as the group is built, so they must be set
		// before buildActivity for the group to start on an article.
		ThemePavilionsActivityGroup.bIsList = false;
		ThemePavilionsActivityGroup.mType = type;
		return Robolectric.buildActivity(ThemePavilionsActivityGroup.class).setup().get();
	}

	@Test
	public void newsArticleOpenedFirstGoesBackToItsListThenLeaves() {
		// The controller is given the logged-in main activity as mContext before getInfo("1") is
		// asked for the article the group will open.
		NewsController.mContext = AppHost.login();
		ThemePavilionsActivityGroup.mNewsInfoDetail = NewsController.getInfo("1");
		ThemePavilionsActivityGroup group = openedOn("news");
		// The first back goes from the article to its news list. The second keeps that same list
		// current and starts LoginActivity, which is recorded on the group.
		group.back();
		Activity list = ThemeTab.shown();
		assertTrue(list instanceof ThemeNewsListViewActivity);
		group.back();
		assertSame(list, AppHost.current(group));
		assertEquals(LoginActivity.class.getName(), shadowOf((Activity) group).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void healthArticleOpenedFirstHasNoListAndStaysOnBack() {
		HealthController.mContext = AppHost.login();
		ThemePavilionsActivityGroup.mHealthInfoDetail = HealthController.getInfo("1");
		ThemePavilionsActivityGroup group = openedOn("health");
		Activity article = AppHost.current(group);
		// An article opened first with type health has no list behind it, so two backs leave the
		// same article shown.
		group.back();
		group.back();
		assertTrue(ThemeTab.shows(article));
	}

	/** In ad mode the banner and the article rows keep their own views as the lists scroll down and back. */
	@Test
	public void adModeBannerAndArticleRowsKeepTheirViewsWhileScrolling() {
		ThemePavilionsActivity home = ThemeTab.home();
		ThemeTab.group().StartListActivity(home, "health");
		Activity list = ThemeTab.shown();
		// The list's Health_info data is rebuilt into an ad-mode adapter (the true argument), and
		// AppHost.scrolled returns the list after scrolling. Row 0 must still be the banner,
		// described as 廣告.
		ListView rows = AppHost.scrolled(list, new HealthContentAdapter(list,
				ReflectionHelpers.getField(list, "Health_info"), true, ImageLoader.getInstance()));
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
		// The fine art list is started from the same home without going back, replacing the health
		// list as the group's current screen.
		ThemeTab.group().StartListActivity(home, "fineart");
		list = ThemeTab.shown();
		rows = AppHost.scrolled(list, new FineartContentAdapter(list,
				ReflectionHelpers.getField(list, "Fineart_info"), true, ImageLoader.getInstance()));
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	@Test
	public void healthListOpensAnArticle() {
		readThroughTheGroup("health", "久坐族伸展操 健康中心", "多喝水，避免正午曝曬。");
		assertTrue(AppHost.current(ThemeTab.group()) instanceof ThemeHealthContentActivity);
	}

	@Test
	public void fineartListOpensAnArticle() {
		readThroughTheGroup("fineart", "水彩風景展 員工藝廊", "年度攝影比賽前三名。");
		assertTrue(AppHost.current(ThemeTab.group()) instanceof ThemeFineartContentActivity);
	}
}
