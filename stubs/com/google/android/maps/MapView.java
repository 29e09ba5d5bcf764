// Stand-in for com.google.android.maps.MapView (Google Maps v1 add-on): no tiles, linear projection, drag pans, taps to overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = MIN_ZOOM;
	private float mLastX, mLastY;
	private boolean mDragging;

	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 / lonDegreesPerPixel());
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 / latDegreesPerPixel());
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(
					mCenter.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) * latDegreesPerPixel() * 1E6),
					mCenter.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) * lonDegreesPerPixel() * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	// 256 pixels span the whole globe at zoom 0, and each level doubles that.
	private double lonDegreesPerPixel() {
		return 360.0 / (256L << mZoom);
	}

	/**
	 * Latitude is scaled by the cosine of the centre's latitude, unlike the add-on's Mercator
	 * projection, so points far north or south of the centre land elsewhere.
	 */
	private double latDegreesPerPixel() {
		return lonDegreesPerPixel() * Math.cos(Math.toRadians(mCenter.getLatitudeE6() / 1E6));
	}

	void moveTo(GeoPoint point) {
		mCenter = point;
		invalidate();
	}

	int zoomTo(int zoomLevel) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return mZoom;
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public int getLatitudeSpan() {
		return (int) Math.round(getHeight() * latDegreesPerPixel() * 1E6);
	}

	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() * lonDegreesPerPixel() * 1E6);
	}

	/**
	 * Child views are never laid out, unlike the add-on's MapView, which places them by their
	 * MapView.LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 216));
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays))
			overlay.draw(canvas, this, true);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays))
			overlay.draw(canvas, this, false);
	}

	/**
	 * Only drags and single taps are handled; there is no double-tap or pinch zoom as in the
	 * add-on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(x - mLastX, y - mLastY) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
				return true;
			mDragging = true;
			moveTo(mProjection.fromPixels(getWidth() / 2 - (int) (x - mLastX), getHeight() / 2 - (int) (y - mLastY)));
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				GeoPoint p = mProjection.fromPixels((int) x, (int) y);
				for (int i = mOverlays.size() - 1; i >= 0; i--)
					if (mOverlays.get(i).onTap(p, this))
						break;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
