package com.network.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, from the active network info.
 */
public class NetworkStatus {

	private static NetworkStatus instance = new NetworkStatus();
	private Context mContext;

	public static NetworkStatus getInstance(Context context) {
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
