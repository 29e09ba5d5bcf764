/*
 * Covers the group-buying screens reached from the home screen's biting button: the deal list, a
 * deal's page, the ad-mode adapter and the order form. icon() reads which drawable resource the
 * deal's type image was created from. orderButton() takes the last child of the page's content
 * layout. The order test logs in as the guest and places an order, then reopens the same deal to
 * see the order refused. The seeded account's orders are never touched.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridetia.listview.GrouponContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Group buying in the theme tab (home biting button): the deals, a deal's page and its order form. */
@RunWith(RobolectricTestRunner.class)
public class ThemeGrouponTest {
	/**
	 * Compares resource ids instead of bitmaps, so each deal type maps to exactly one expected
	 * drawable.
	 */
	private static int icon(ThemeGrouponContentActivity deal) {
		return shadowOf(((ImageView) deal.findViewById(R.id.groupon_type)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dealsOpenWithTheirTypeIconAndHtml() {
		ThemeTab.home().btn_biting.performClick();
		ThemeGrouponListViewActivity list = ThemeTab.shown();
		assertTrue(ThemeTab.keepsRowsOnReturn(list));
		AppHost.idle();
		// Three deals are seeded; the first row joins the deal's title and subtitle with a space.
		assertEquals("冰淇淋十球券 十球只要六折", ThemeTab.rows(list).get(0));
		assertEquals(3, ThemeTab.rows(list).size());

		ThemeTab.tap(list, 2);
		ThemeGrouponContentActivity deal = ThemeTab.shown();
		assertFalse(AppHost.keepsVolumeKey(deal));
		// Data row 2, the third deal, has the special-gift type.
		assertEquals(R.drawable.groupon_special_gift, icon(deal));
		// trim() drops the trailing space that text() adds after the last TextView.
		assertEquals("健身房體驗 特約健身房", ThemeTab.text(deal.findViewById(R.id.theme_groupons_content_LinearLayout)).trim());
		deal.findViewById(R.id.actionbar_back).performClick();
		assertTrue(ThemeTab.shows(list));

		ThemeTab.tap(list, 0);
		deal = ThemeTab.shown();
		assertEquals(R.drawable.groupon_non_line, icon(deal));
		// (?s) lets .* run across line breaks. The HTML must carry the full-width image style and
		// the deal's terms text.
		assertTrue(shadowOf((WebView) deal.findViewById(R.id.theme_groupons_html_WebView))
				.getLastLoadDataWithBaseURL().data.matches("(?s).*img \\{width:100%;}.*使用期限一年.*"));
		assertTrue(ThemeTab.text(deal.findViewById(R.id.theme_groupons_content_LinearLayout)).contains("我要團購"));
	}

	/** In ad mode the banner and the deal rows keep their own views as the list scrolls down and back. */
	@Test
	public void adModeBannerAndDealRowsKeepTheirViewsWhileScrolling() {
		ThemeTab.home().btn_biting.performClick();
		ThemeGrouponListViewActivity list = ThemeTab.shown();
		// The adapter is built over the activity's groupon_info field with the ad flag on and the
		// shared image loader.
		ListView rows = AppHost.scrolled(list, new GrouponContentAdapter(list,
				ReflectionHelpers.getField(list, "groupon_info"), true, ImageLoader.getInstance()));
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	/** The guest orders, so the seeded account's orders stay as the seed has them. */
	@Test
	public void orderFormRefusesAMissingFieldThenSendsTheOrder() {
		ThemeTab.home("guest", "guest1234").btn_biting.performClick();
		ThemeGrouponListViewActivity list = ThemeTab.shown();
		ThemeTab.tap(list, 0);
		orderButton(ThemeTab.shown()).performClick();
		// The order screen is taken from AppHost.next, not from the group.
		OrderActivity order = (OrderActivity) AppHost.next();

		ViewGroup fields = order.findViewById(R.id.LinearLayout_Item_Collection);
		// The form has three rows, name, memo and amount, and the amount starts at 1.
		assertEquals("姓名  備註  數量 1", ThemeTab.text(fields).trim());
		EditText name = fields.getChildAt(0).findViewById(R.id.editText_Item);
		EditText memo = fields.getChildAt(1).findViewById(R.id.editText_Item);
		// The amount row's second child is its spinner.
		Spinner amount = (Spinner) ((ViewGroup) fields.getChildAt(2)).getChildAt(1);
		assertEquals("請輸入姓名", name.getHint().toString());
		assertEquals(1, name.getMaxLines());
		assertTrue(memo.getMaxLines() > 1);
		assertEquals(5, amount.getCount());
		View confirm = order.findViewById(R.id.btn_Confirm);
		// Confirming with the name still empty is refused with a toast, and no dialog is asserted.
		confirm.performClick();
		assertEquals("尚有未填資訊!", ShadowToast.getTextOfLatestToast());

		name.setText("王小明");
		// Selection 2 picks the third of the five amounts. The memo stays empty, so the memo is
		// not required.
		amount.setSelection(2);
		confirm.performClick();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("成功", shadowOf(done).getTitle());
		assertEquals("訂購成功，將以簡訊通知取貨。", shadowOf(done).getMessage());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// After the success dialog's OK, the form is cleared.
		assertEquals("", name.getText().toString());

		// The info button hides both the fields and the confirm button; a second tap shows the
		// fields again.
		order.findViewById(R.id.actionbar_info).performClick();
		assertEquals(View.GONE, fields.getVisibility());
		assertEquals(View.GONE, confirm.getVisibility());
		order.findViewById(R.id.actionbar_info).performClick();
		assertEquals(View.VISIBLE, fields.getVisibility());

		// The deal, opened again, knows the order.
		ThemeTab.group().back();
		ThemeTab.tap(list, 0);
		orderButton(ThemeTab.shown()).performClick();
		// Reopening the first deal after the order gives the already-ordered toast, and no order
		// screen is started.
		assertEquals("訂購異常: 您已訂購過", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppHost.next());
	}

	/**
	 * Relies on the order button being the last child of the deal page's content layout.
	 */
	private static View orderButton(ThemeGrouponContentActivity deal) {
		ViewGroup page = deal.findViewById(R.id.theme_groupons_content_LinearLayout);
		return page.getChildAt(page.getChildCount() - 1);
	}
}
