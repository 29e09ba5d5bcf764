/*
 * Drives the theme tab's event screens the way a user reaches them, through the tab's activity
 * group and the ThemeTab and AppHost helpers. events() logs in, has the group start its "event"
 * list from the home screen, and returns what the group then shows. The tests check the list's
 * kind headers and its area and name filter, the ad-mode adapter while scrolling, and an event
 * page's link and map pages. The last test sets the group's static fields before building a new
 * group, because the group reads them when it is created.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.api.EventsController;
import com.jalladex.api.GrouponsController;
import com.pridetia.listview.EventsContentAdapter;

import java.util.Arrays;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Events in the theme tab, opened by the group as the app's code does (no home button reaches them). */
@RunWith(RobolectricTestRunner.class)
public class ThemeEventsTest {
	/**
	 * The group, not the test, starts the list, so the list lives inside the group's window the
	 * same way it does after the app's own menu taps.
	 */
	private static ThemeEventsListViewActivity events() {
		ThemePavilionsActivity home = ThemeTab.home();
		ThemeTab.group().StartListActivity(home, "event");
		return ThemeTab.shown();
	}

	@Test
	public void eventsAreGroupedByKindAndFilteredByAreaAndName() {
		ThemeEventsListViewActivity list = events();
		// Switching tab 1 and back to 0 makes the list resume and reload. The row count is
		// compared with the adapter's count before the reload is let run.
		assertTrue(ThemeTab.keepsRowsOnReturn(list));
		AppHost.idle();
		// rows() skips the list's own header and footer and trims each row's joined visible texts.
		// So a kind header reads like "[藝文]", followed by its events.
		assertEquals(Arrays.asList("[藝文]", "竹塹音樂會 戶外音樂之夜", "[親子]", "親子冰淇淋 DIY 週末親子手作活動",
				"[運動]", "路跑嘉年華 五公里歡樂路跑", "登山健行 七星山健行"), ThemeTab.rows(list));
		// tap(list, 0) clicks position 1 because the list's own header comes first, so this hits
		// the "[藝文]" kind row.
		ThemeTab.tap(list, 0); // a kind's header opens nothing
		assertSame(list, AppHost.current(ThemeTab.group()));

		list.findViewById(R.id.actionbar_filter).performClick();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) filter.findViewById(R.id.filter_area)).setCurrentItem(1); // 不指定, 台北, 新竹
		((WheelView) filter.findViewById(R.id.filter_name)).setCurrentItem(2); // 不指定, 親子, 運動, 藝文
		// OK applies the two wheel choices; the idle that follows lets the filtered reload land
		// before the rows are read.
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Area item 1 and name item 2 are 台北 and 運動 in the wheel orders above, so only the sports
		// kind and its two events remain.
		assertEquals(Arrays.asList("[運動]", "路跑嘉年華 五公里歡樂路跑", "登山健行 七星山健行"), ThemeTab.rows(list));
	}

	/** In ad mode the banner and the event rows keep their own views as the list scrolls down and back. */
	@Test
	public void adModeBannerAndEventRowsKeepTheirViewsWhileScrolling() {
		ThemeEventsListViewActivity list = events();
		// The adapter is built over the activity's own Event_info field, read by reflection, with
		// the ad flag set to true.
		ListView rows = AppHost.scrolled(list, new EventsContentAdapter(list,
				ReflectionHelpers.getField(list, "Event_info"), true));
		// The list's first child is the banner, told apart by its content description.
		assertEquals("廣告", rows.getChildAt(0).getContentDescription());
	}

	@Test
	public void eventPageOpensItsUrlAndItsMap() {
		// Data row 1 is the first event under the 藝文 header, the concert whose text is checked
		// below.
		ThemeTab.tap(events(), 1);
		ThemeEventsContentActivity page = ThemeTab.shown();
		assertFalse(AppHost.keepsVolumeKey(page));
		// text() adds a space after every visible TextView, so the expected prefix ends with a
		// space after the time.
		assertTrue(ThemeTab.text(page.findViewById(R.id.theme_events_content_RelativeLayout)).startsWith(
				"竹塹音樂會 / 2030-08-20 草地音樂會，免費入場。 新竹市東區園區二路1號 03-577-0003 2030-08-20 22:00:00 "));
		TextView url = page.findViewById(R.id.theme_events_content_url);
		assertTrue(url.getText().toString().endsWith("/pages/event_3"));
		url.performClick();
		ThemeEventsContentWebViewActivity web = ThemeTab.shown();
		// The web page must load exactly the URL the page shows.
		assertEquals(url.getText().toString(), shadowOf((WebView) web.findViewById(R.id.theme_events_html_WebView)).getLastLoadedUrl());
		web.findViewById(R.id.actionbar_back).performClick();
		// shows() is true only while the page's decor view is attached, so this proves Back
		// returned to the page rather than to the list.
		assertTrue(ThemeTab.shows(page));

		page.findViewById(R.id.theme_events_map_indicator).performClick();
		web = ThemeTab.shown();
		// The map link is a Google Maps query built from the event's address as shown on the page.
		assertEquals("https://maps.google.com.tw/maps?hl=zh-TW&q=新竹市東區園區二路1號",
				shadowOf((WebView) web.findViewById(R.id.theme_events_html_WebView)).getLastLoadedUrl());
	}

	/** A group that starts on one page (its statics set first, as callers may) goes back to that page's list. */
	@Test
	public void backFromALoneEventOrDealPageOpensItsList() {
		ThemePavilionsActivity home = ThemeTab.home();
		// Both controllers get the home screen as their context before their getInfo calls below.
		EventsController.mContext = GrouponsController.mContext = home;
		// bIsList false together with mType makes a newly built group open on a single detail page
		// instead of a list.
		ThemePavilionsActivityGroup.bIsList = false;
		ThemePavilionsActivityGroup.mType = "event";
		ThemePavilionsActivityGroup.mEventsInfoDetail = EventsController.getInfo("1");
		// setup() runs the group's creation, which is where it reads the statics set above.
		ThemePavilionsActivityGroup group = Robolectric.buildActivity(ThemePavilionsActivityGroup.class).setup().get();
		AppHost.current(group).findViewById(R.id.actionbar_back).performClick();
		assertTrue(ThemeTab.shown() instanceof ThemeEventsListViewActivity);

		// The statics are set again because the second group is built fresh and reads them on
		// creation, now for deal "3".
		ThemePavilionsActivityGroup.bIsList = false;
		ThemePavilionsActivityGroup.mType = "groupon";
		ThemePavilionsActivityGroup.mGrouponsInfoDetail = GrouponsController.getInfo("3");
		group = Robolectric.buildActivity(ThemePavilionsActivityGroup.class).setup().get();
		AppHost.current(group).findViewById(R.id.actionbar_back).performClick();
		assertTrue(ThemeTab.shown() instanceof ThemeGrouponListViewActivity);
	}
}
