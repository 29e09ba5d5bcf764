/*
 * Covers the auction goods pager, with one list page per kind. It also covers a good's page: image
 * pager, countdown, help dialog, posting questions and paging to older ones. It checks that an
 * empty question is refused and that the user's own good offers no bid. openGood and pick are
 * shared with the bid tests. The activity in front is read from the auction group after each tap.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.raltelor.app.icecream.AuctionTab.text;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pridetia.listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Goods by kind in the pager, and a good's page: images, countdown, help, questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class AuctionGoodsTest {
	/** Opens the goods, turns the pager to the kind's page and taps the good there. */
	static Activity openGood(AuctionActivityGroup group, String kind, String name) {
		// Opens the goods screen from the group's goods button, then picks the good.
		return pick((AuctionGoodsPagerListViewActivity) AuctionTab.tap(group, R.id.btn_goods), kind, name);
	}

	static Activity pick(AuctionGoodsPagerListViewActivity goods, String kind, String name) {
		ViewPager pager = goods.findViewById(R.id.auction_viewpager);
		// Kind "1" is page 0, so kind "3" turns the pager to index 2.
		pager.setCurrentItem(Integer.parseInt(kind) - 1);
		AppHost.idle();
		XListView list = goods.mHashMapXListView.get(kind);
		// The kind's list must be the pager's own child, not a detached copy.
		assertSame(pager, list.getParent());
		// Rows start at 1 because the list's header takes position 0. Each row view is built fresh
		// from the adapter and matched on its name, and every match is clicked.
		for (int i = 1; i <= AuctionTab.rows(list); i++)
			if (text(list.getAdapter().getView(i, null, list), R.id.name).equals(name)) list.performItemClick(null, i, 0);
		AppHost.idle();
		// The tapped good opens inside the group, so it is read back from the group rather than
		// from the host.
		return AppHost.current(AuctionActivityGroup.group);
	}

	@Test
	public void eachKindHasItsPageAndAGoodShowsItsPageAndQuestions() {
		AuctionActivityGroup group = AuctionTab.open(false);
		AuctionGoodsPagerListViewActivity goods = (AuctionGoodsPagerListViewActivity) AuctionTab.tap(group, R.id.btn_goods);
		ViewPager pager = goods.findViewById(R.id.auction_viewpager);
		// Three kinds, so three pager pages.
		assertEquals(3, pager.getAdapter().getCount());
		XListView first = goods.mHashMapXListView.get("1");
		assertSame(pager, first.getParent());
		assertEquals(2, AuctionTab.rows(first));
		AuctionTab.row(first, "平板電腦");
		// Back on the tab each kind reloads; until it is shown the list's adapter keeps what the list shows.
		assertTrue(AuctionTab.keepsRowsOnReturn(group, first));
		AppHost.idle();
		assertEquals(2, AuctionTab.rows(first));

		Activity good = pick(goods, "3", "限量公仔");
		assertTrue(good instanceof AuctionGoodsContentActivity);
		assertEquals("限量公仔", text(good, R.id.name));
		assertEquals("盒況良好。", text(good, R.id.description));
		assertEquals(1, ((ViewPager) good.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The countdown shows hours, minutes and seconds, each possibly padded with a space.
		assertTrue(text(good, R.id.countdown_TextView).matches(" ?\\d+時 ?\\d+分 ?\\d+秒"));
		assertTrue(text(good, R.id.MessageCount_textView).endsWith("條問與答"));

		good.findViewById(R.id.actionbar_info).performClick();
		// The info button opens a dialog whose WebView loads the help HTML as data.
		WebView help = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("<p>出價後不可取消。</p>", shadowOf(help).getLastLoadDataWithBaseURL().data);

		LinearLayout firstPage = good.findViewById(R.id.Message_content_LinearLayout);
		for (int i = 1; i <= 11; i++) {
			AppHost.type(good, R.id.newMessage_EditText, "盒子有壓痕嗎？" + i);
			good.findViewById(R.id.btn_setGoodMessage).performClick();
		}
		// Each post clears the input field.
		assertEquals("", text(good, R.id.newMessage_EditText));
		assertEquals(10, firstPage.getChildCount());
		// After 11 posts the first page holds ten rows, with the eleventh post last at index 9.
		assertEquals("盒子有壓痕嗎？11", text(firstPage.getChildAt(9), R.id.store_comment_post_content));
		LinearLayout more = good.findViewById(R.id.OtherMessage_content_LinearLayout);
		assertEquals(0, more.getChildCount());
		// Older questions stay empty until the link is tapped, then load into the second
		// container.
		good.findViewById(R.id.getMessage_textView).performClick();
		assertTrue(more.getChildCount() > 0);
	}

	/** A rotation recreates a good's page; its image pages come back through their empty constructors. */
	@Test
	public void aRecreatedGoodPageShowsItsImages() {
		// Logging in gives the session the directly built page needs.
		AppHost.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionGoodsContentActivity.class).putExtra("id", "1");
		Activity good = Robolectric.buildActivity(AuctionGoodsContentActivity.class, intent).setup().recreate().get();
		assertEquals("平板電腦", text(good, R.id.name));
		// After recreation both image pages are back in the pager.
		assertEquals(2, ((ViewPager) good.findViewById(R.id.viewpager)).getChildCount());
	}

	@Test
	public void anEmptyQuestionIsRefusedAndOwnGoodsOfferNoBid() {
		AuctionActivityGroup group = AuctionTab.open(false);
		Activity own = openGood(group, "1", "藍牙耳機");
		// The user's own good hides the bid button.
		assertFalse(AuctionTab.shown(own.getWindow().getDecorView(), R.id.btn_RequestBid));
		int before = ((LinearLayout) own.findViewById(R.id.Message_content_LinearLayout)).getChildCount();
		own.findViewById(R.id.btn_setGoodMessage).performClick();
		// An empty question is refused with a toast and adds no row.
		assertEquals("失敗: 請輸入留言", AuctionTab.toast());
		assertEquals(before, ((LinearLayout) own.findViewById(R.id.Message_content_LinearLayout)).getChildCount());
	}
}
