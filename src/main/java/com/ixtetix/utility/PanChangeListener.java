/*
 * Callback reporting a map pan with the old and new centre points.
 */
package com.ixtetix.utility;

import com.google.android.maps.GeoPoint;

public interface PanChangeListener {
	
	void onPan(GeoPoint oldCenter, GeoPoint newCenter);
	
}
