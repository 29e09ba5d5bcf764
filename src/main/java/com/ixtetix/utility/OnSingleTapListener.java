/*
 * Callback that takes a single-tap MotionEvent and returns a boolean result.
 */
package com.ixtetix.utility;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);

}
