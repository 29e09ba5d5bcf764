/*
 * Reads the app's version name and the device's Android ID through the static mContext, which must
 * be set before either call; each method returns an empty string when its lookup fails.
 */
package com.jalladex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceUtility {
	public static Context mContext = null;
	
	public static String getVersion()
	{
		String mVersionName = "";
		try
		{
			// If mContext is still null, this throws a NullPointerException, which the catch below
			// does not handle.
			PackageManager pPackageManager = mContext.getPackageManager();
			PackageInfo pPackageInfo = pPackageManager.getPackageInfo(mContext.getPackageName(), 0);
			mVersionName = pPackageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException mNameNotFoundException)
		{
			
		}
		return mVersionName;
	}

	public static String getUDID()
	{
		String udid = "";
		try
		{
			udid = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception pException)
		{
			
		}
		return udid;
	}
}
