// Stand-in for com.google.android.maps.MapController (Google Maps v1 add-on): moves at once, no animation.
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point);
	}

	public void setCenter(GeoPoint point) {
		mMapView.moveTo(point);
	}

	public int setZoom(int zoomLevel) {
		return mMapView.zoomTo(zoomLevel);
	}
}
