// Stand-in for com.google.android.maps.MyLocationOverlay (Google Maps v1 add-on): LocationManager fixes, sensor bearing.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {

	private final Context mContext;
	private final MapView mMapView;
	private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private Location mLastFix;
	private GeoPoint mMyLocation;
	private boolean mCompassEnabled;
	private float mBearing;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mMapView = mapView;
	}

	public boolean enableMyLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean requested = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				lm.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
				requested = true;
			} catch (RuntimeException e) {
				// the provider is missing or location access is not granted
			}
		}
		return requested;
	}

	public void disableMyLocation() {
		((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@SuppressWarnings("deprecation")
	public boolean enableCompass() {
		SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mCompassEnabled = sensor != null && sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		return mCompassEnabled;
	}

	public void disableCompass() {
		((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		mCompassEnabled = false;
	}

	public synchronized void onLocationChanged(Location location) {
		mLastFix = location;
		mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		List<Runnable> runnables = new ArrayList<Runnable>(mFirstFixRunnables);
		mFirstFixRunnables.clear();
		for (Runnable runnable : runnables)
			runnable.run();
		mMapView.postInvalidate();
	}

	// Runs at the first fix, or at once when a fix is already known.
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (mMyLocation != null) {
			runnable.run();
			return true;
		}
		mFirstFixRunnables.add(runnable);
		return false;
	}

	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	public void onSensorChanged(SensorEvent event) {
		mBearing = event.values[0];
		mMapView.postInvalidate();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		if (mCompassEnabled)
			drawCompass(canvas, mBearing);
		if (mLastFix != null)
			drawMyLocation(canvas, mapView, mLastFix, mMyLocation, mLastFix.getTime());
	}

	/**
	 * Draws only a blue dot of 8 dp radius at the fix, with no accuracy circle around it, unlike
	 * the add-on.
	 */
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8 * mContext.getResources().getDisplayMetrics().density, paint);
	}

	// No compass rose is drawn.
	protected void drawCompass(Canvas canvas, float bearing) {
	}
}
