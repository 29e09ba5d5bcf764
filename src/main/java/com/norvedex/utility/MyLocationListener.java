/*
 * Receives location-provider callbacks and only writes them to the log, keeping no state and
 * passing nothing on. New fixes are logged under TAG with their provider and full description,
 * while latitude, longitude and accuracy go under a separate "GPSTEST" tag. Provider enable,
 * disable and status events are also logged under TAG.
 */
package com.norvedex.utility;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class MyLocationListener implements LocationListener
{
	/**
	 * Shared log tag for every message except the per-coordinate lines in onLocationChanged.
	 */
	private static final String TAG = "tw.raltelor.app.icecream";
	
	@Override
	public void onLocationChanged(Location location)
	{
		Log.i(TAG, "Got New Location of provider:" + location.getProvider() );
		Log.i(TAG, location.toString());
		
		Log.i("GPSTEST", "Latitude:" + location.getLatitude() );
		Log.i("GPSTEST", "Longitude:" + location.getLongitude() );
		Log.i("GPSTEST", "Accuracy:" + location.getAccuracy() );
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Log.i(TAG, "onProviderDisabled: " + provider);
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		Log.i(TAG, "onProviderEnabled: " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Log.i(TAG, "onStatusChanged: " + provider);
		
		// A status code that matches none of the three constants produces only the generic line
		// logged above.
		switch ( status )
        {
	        case LocationProvider.OUT_OF_SERVICE:
	        {
	           Log.i(TAG, "onStatusChanged: OUT_OF_SERVICE");
	           break;
	        }
	        case LocationProvider.TEMPORARILY_UNAVAILABLE:
	        {
	           Log.i(TAG, "onStatusChanged: TEMPORARILY_UNAVAILABLE");
	           break;
	        }
	        case LocationProvider.AVAILABLE:
	        {
	           Log.i(TAG, "onStatusChanged: AVAILABLE");
	           break;
	        }
        }
	}
}
