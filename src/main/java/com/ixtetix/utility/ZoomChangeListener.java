/*
 * Callback reporting a zoom change with the old and new zoom levels.
 */
package com.ixtetix.utility;

public interface ZoomChangeListener {
	
	void onZoom(int oldZoom, int newZoom);
	
}
