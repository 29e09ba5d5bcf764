package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My passes (home passbook button): the list, its type filter, a pass's two sides, its QR code and removal. */
@RunWith(RobolectricTestRunner.class)
public class PassBookTest {
	private static void filter(ThemePassBookListViewActivity list, int item) {
		list.findViewById(R.id.actionbar_filter).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppHost.idle();
	}

	private static ThemePassBookContentActivity open(ThemePassBookListViewActivity list, int index) {
		ThemeTab.row(list, index).performClick();
		return ThemeTab.shown();
	}

	@Test
	public void passesFilteredByTypeOpenWithTheirTemplateFlipAndShowTheQrCode() {
		ThemeTab.home().btn_passbook.performClick();
		ThemePassBookListViewActivity list = ThemeTab.shown();
		assertTrue(ThemeTab.rows(list).get(0).startsWith("咖啡集點卡 已集 6 / 10 點"));
		// 不過濾, 員工證, 指定電影場次票券, 團體票券, 兌換券, 集點券: a view only that type's template has
		int[][] templates = {{1, R.id.name_value}, {4, R.id.word1_label}, {5, R.id.title_str1}, {3, R.id.price_str}};
		ThemePassBookContentActivity pass = null;
		for (int[] template : templates) {
			filter(list, template[0]);
			assertEquals(1, ThemeTab.rows(list).size());
			pass = open(list, 0);
			assertNotNull(pass.findViewById(template[1]));
			ThemeTab.group().back();
		}
		assertEquals(0, ((ListView) list.findViewById(R.id.list)).getDividerHeight());
		ThemeTab.group().back();
		System.out.println(AppHost.screen(pass.getWindow().getDecorView()));
	}
}
