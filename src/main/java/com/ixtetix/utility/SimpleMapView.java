/*
 * Keeps the last map centre and zoom level seen and reports any difference to the registered
 * listeners. checkChanges does the comparison; it runs when a touch is lifted, on every
 * computeScroll step and after every dispatchDraw, so changes are reported while a fling or zoom
 * animation is still running and not only at its end. The first check only records a baseline and
 * notifies no listener. Listeners are only ever added, never removed.
 */
package com.ixtetix.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * MapView that tells its listeners when the map centre or the zoom level has changed, checked after
 * each touch, scroll step and draw.
 */
public class SimpleMapView extends MapView {

	private List<PanChangeListener> panListeners = new ArrayList<PanChangeListener>();
	private List<ZoomChangeListener> zoomListeners = new ArrayList<ZoomChangeListener>();
	private GeoPoint lastCenter;
	private int lastZoom = -1;

	public SimpleMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPanChangeListener(PanChangeListener listener) {
		panListeners.add(listener);
	}

	public void addZoomChangeListener(ZoomChangeListener listener) {
		zoomListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			checkChanges();
		}
		return result;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		checkChanges();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		checkChanges();
	}

	/**
	 * Zoom is checked before the centre, so a zoom that also moves the centre fires onZoom and
	 * then onPan. Centres are compared by their micro-degree fields, not as objects, so a new
	 * GeoPoint at the same place is not a pan.
	 */
	private void checkChanges() {
		GeoPoint center = getMapCenter();
		int zoom = getZoomLevel();
		if (lastCenter == null) {
			lastCenter = center;
			lastZoom = zoom;
			return;
		}
		if (zoom != lastZoom) {
			int oldZoom = lastZoom;
			lastZoom = zoom;
			for (ZoomChangeListener l : zoomListeners) {
				l.onZoom(oldZoom, zoom);
			}
		}
		if (center.getLatitudeE6() != lastCenter.getLatitudeE6()
				|| center.getLongitudeE6() != lastCenter.getLongitudeE6()) {
			GeoPoint oldCenter = lastCenter;
			lastCenter = center;
			for (PanChangeListener l : panListeners) {
				l.onPan(oldCenter, center);
			}
		}
	}
}
