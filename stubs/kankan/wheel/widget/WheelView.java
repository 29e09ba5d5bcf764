// Stand-in for kankan.wheel.widget.WheelView (android-wheel): items as text; swipe or tap off-centre to change.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	private float mDownY, mLastY;
	private boolean mDragging;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mPaint.setTextSize(adapter.getTextSize());
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Out-of-range indices are clamped to the nearest end in this stub, and with no adapter the
	 * item becomes 0; in android-wheel, a non-cyclic wheel ignores such an index and keeps its
	 * current item.
	 */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		mCurrentItem = Math.max(0, Math.min(count - 1, index));
		invalidate();
	}

	private int itemHeight() {
		return Math.max(1, (int) (mPaint.getTextSize() * 1.6f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight(), centerY = getHeight() / 2;
		mPaint.setColor(Color.rgb(210, 225, 245));
		canvas.drawRect(0, centerY - h / 2, getWidth(), centerY + h / 2, mPaint);
		if (mAdapter == null)
			return;
		float baseline = centerY - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int offset = -mVisibleItems / 2; offset <= mVisibleItems / 2; offset++) {
			int index = mCurrentItem + offset;
			if (index < 0 || index >= mAdapter.getItemsCount())
				continue;
			mPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f, baseline + offset * h, mPaint);
		}
	}

	/**
	 * The stub steps by whole items while dragging and jumps straight to a tapped item, with no
	 * fling or animated scroll, unlike android-wheel's scroller.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mDownY = mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				mDragging = true;
			// Each item height dragged moves one item: upwards shows later items.
			while (mDragging && event.getY() - mLastY >= h) {
				setCurrentItem(mCurrentItem - 1);
				mLastY += h;
			}
			while (mDragging && mLastY - event.getY() >= h) {
				setCurrentItem(mCurrentItem + 1);
				mLastY -= h;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging)
				setCurrentItem(mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / h));
			return true;
		}
		return super.onTouchEvent(event);
	}
}
