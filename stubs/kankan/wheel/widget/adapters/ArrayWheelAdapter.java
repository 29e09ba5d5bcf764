// Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter (android-wheel): the items and their text size.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] mItems;
	private int mTextSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public int getTextSize() {
		return mTextSize;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	/**
	 * An index out of range throws in this stub; android-wheel returns null instead.
	 */
	public CharSequence getItemText(int index) {
		return String.valueOf(mItems[index]);
	}
}
