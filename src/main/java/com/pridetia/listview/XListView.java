/*
 * The pull works through the height of a header TextView that starts at zero. onTouchEvent grows
 * that height with the finger while the list is at its top, and setHeaderHeight clamps it and
 * updates the hint. On release the header either holds at mHeaderHeight while a refresh runs or
 * collapses to zero. mPullRefreshing and mPullLoading block repeat callbacks until the caller ends
 * them with stopRefresh or stopLoadMore. The list is its own scroll listener and passes each
 * scroll event on to the listener set from outside.
 */
package com.pridetia.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header row (adapter position 0, so data rows start at 1) and a
 * load-more footer row. Pulling the header past its height and letting go calls onRefresh; tapping
 * the footer, or stopping a scroll on the last row, calls onLoadMore. A scroll listener set from
 * outside still gets every scroll event.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private int mHeaderHeight;
	/**
	 * -1 means no touch position is recorded yet; onTouchEvent takes it from the first event it
	 * sees, so a move with no preceding down gives a delta of zero instead of a jump.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private String mRefreshTime;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	protected void initWithContext(Context context) {
		// The list registers itself with the superclass, so it always sees scroll-state changes;
		// the overridden setOnScrollListener only stores the outside listener and never replaces
		// this one.
		super.setOnScrollListener(this);
		// a second call (from a subclass constructor) keeps the rows already added
		if (mHeaderView != null) {
			return;
		}
		// Both the refresh threshold and the footer's minimum height are 60dp in pixels, e.g. 90
		// px at density 1.5.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		LinearLayout footerView = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setMinHeight(mHeaderHeight);
		mFooterText.setText("載入更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerView.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("載入更多");
		}
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeaderText();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderText.getLayoutParams().height;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Dividing by 1.8 makes the header grow slower than the finger: a 90 px drag adds
				// 50 px. Returning true stops ListView from scrolling the rows during the pull,
				// and the height > 0 test lets the user push a half-open header back up.
				setHeaderHeight((int) (height + deltaY / 1.8f));
				setSelection(0);
				return true;
			}
			break;
		default:
			// Any action other than down or move ends the gesture. A header taller than
			// mHeaderHeight starts the refresh and stays open at exactly that height; a shorter
			// one collapses, unless a refresh is already running.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderText.getLayoutParams().height > mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		mHeaderText.getLayoutParams().height = Math.max(height, 0);
		updateHeaderText();
		mHeaderText.requestLayout();
	}

	private void updateHeaderText() {
		String hint = mPullRefreshing ? "刷新中..."
				: mHeaderText.getLayoutParams().height > mHeaderHeight ? "放開即可刷新" : "下拉刷新";
		mHeaderText.setText(mRefreshTime == null ? hint : hint + "\n最後更新: " + mRefreshTime);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterText.setText("載入中...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Coming to rest with the last adapter position visible, which is the footer row, triggers
		// the same load as tapping it; startLoadMore ignores it unless pull load is enabled and no
		// load is running.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
