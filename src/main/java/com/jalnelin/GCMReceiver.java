/*
 * GCM broadcast receiver that takes the name of the intent service to run from a string resource
 * instead of a fixed class.
 */
package com.jalnelin;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import tw.raltelor.app.icecream.R;

public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getString(R.string.gcm_service_class);
    }
	
}
