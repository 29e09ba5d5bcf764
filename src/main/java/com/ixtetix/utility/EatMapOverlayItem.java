/*
 * A map overlay item that also carries the MapsInfo for its point. EatMapItemizedOverlay reads it
 * on tap to choose between a single store and the chooser dialog.
 */
package com.ixtetix.utility;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.jalladex.api.datastructure.MapsInfo;

public class EatMapOverlayItem extends OverlayItem {
	
	protected MapsInfo mMapsInfo;
	
	public EatMapOverlayItem(GeoPoint point, String title, String snippet, MapsInfo pMapsInfo) {
		super(point, title, snippet);
		
		mMapsInfo = pMapsInfo;
		
	}
	
	public MapsInfo getMapsInfo() {
		return mMapsInfo;
	}

}
