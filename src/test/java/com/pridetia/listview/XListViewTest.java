/*
 * Drives an XListView holding two rows to check three things. The pull-down header takes position
 * 0. Load-more fires from the footer or an idle scroll only when enabled, and scroll events reach
 * a user listener. Pulling down and releasing refreshes only while refresh is enabled. Counters
 * bumped by the listeners record each callback.
 */
package com.pridetia.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * Built afresh before each test, with a two-string adapter and the counting listener attached.
	 */
	private XListView list;
	/**
	 * Counts onRefresh calls.
	 */
	private int refreshes;
	/**
	 * Counts onLoadMore calls.
	 */
	private int loads;
	/**
	 * Counts scroll-state changes forwarded to the listener the test sets.
	 */
	private int scrollStates;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		// Attaching the list to a window and idling the main looper lets it lay out before touches
		// and scroll events.
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The footer is the adapter's last position; its row is a LinearLayout whose first child is
	 * the clickable part.
	 */
	private View footer() {
		return ((LinearLayout) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	private void touch(int action, float y) {
		// Every event starts at down time 0 with x fixed at 10; only y changes.
		list.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void headerIsPositionZeroAndDataStartsAtOne() {
		assertEquals(1, list.getHeaderViewsCount());
		// The header sits at position 0, so it holds no item and the data starts at 1.
		assertNull(list.getItemAtPosition(0));
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals("b", list.getItemAtPosition(2));
	}

	@Test
	public void loadMoreFiresOnlyWhenEnabledAndForwardsScrollEvents() {
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) { scrollStates++; }
			public void onScroll(AbsListView view, int first, int count, int total) { }
		});
		footer().performClick();
		// With load-more off, neither a footer tap nor an idle scroll calls onLoadMore.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, loads);

		list.setPullLoadEnable(true);
		footer().performClick();
		assertEquals(1, loads);
		// stopLoadMore ends the load in progress so the next trigger counts again.
		list.stopLoadMore();
		// all rows fit, so the last one is visible when the scroll stops
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, loads);
		// Both scroll-state changes reached the listener set here, the one made while load-more
		// was off included.
		assertEquals(2, scrollStates);
	}

	@Test
	public void pullingHeaderDownAndReleasingRefreshes() {
		touch(MotionEvent.ACTION_DOWN, 0);
		// A 400-pixel drag pulls the header far enough that releasing triggers a refresh.
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
		assertEquals(1, refreshes);

		list.stopRefresh();
		// stopRefresh ends the refresh in progress. Turning pull-refresh off then makes the same
		// drag do nothing.
		list.setPullRefreshEnable(false);
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
		assertEquals(1, refreshes);
	}
}
