package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news list of the theme tab (home benefit button): paging, refresh, an article and back. */
@RunWith(RobolectricTestRunner.class)
public class ThemeNewsTest {
	@Test
	public void newsListPagesRefreshesOpensAnArticleAndGoesBack() {
		ThemeTab.home().btn_benefit.performClick();
		ThemeNewsListViewActivity list = ThemeTab.shown();
		assertTrue(ThemeTab.keepsRowsOnReturn(list));
		AppHost.idle();
		assertEquals(5, ThemeTab.rows(list).size());
		assertEquals("新店開幕 冰淇淋小站信義店開幕", ThemeTab.rows(list).get(0));
		list.onLoadMore(); // the next page is empty: nothing is added
		AppHost.idle();
		assertEquals(5, ThemeTab.rows(list).size());
		list.onRefresh(); // page 0 again, replacing the rows
		AppHost.idle();
		assertEquals(5, ThemeTab.rows(list).size());

		ThemeNewsContentActivity article = null;
		for (int row = 4; row >= 0; row--) { // every article shows its text
			ThemeTab.tap(list, row);
			article = ThemeTab.shown();
			assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.ExpertDiaryWebView))
					.getLastLoadDataWithBaseURL().data.contains(row == 0 ? "開幕首週全品項九折" : "</p>"));
			article.findViewById(R.id.actionbar_back).performClick();
		}
		assertTrue(ThemeTab.shows(list));
		assertFalse(ThemeTab.shows(article));
	}
}
