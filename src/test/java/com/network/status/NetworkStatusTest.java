/*
 * Checks that NetworkStatus.isOnline reports offline when the connectivity service has no active
 * network or only a disconnected one, and online only when the active network is connected. Each
 * case sets the shadowed ConnectivityManager's active network info before asking.
 */
package com.network.status;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

	@Test
	public void offlineWithoutConnectedNetworkAndOnlineWithOne() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network at all, isOnline must return false rather than fail on a null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkStatus.getInstance(context).isOnline());

		// An available but disconnected Wi-Fi network still counts as offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetworkStatus.getInstance(context).isOnline());

		// Only the connected state turns isOnline true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkStatus.getInstance(context).isOnline());
	}
}
