/*
 * Stores and reads the app's login, settings, device and cached-location values as key/value pairs
 * in one private SharedPreferences file. It does this through static setters and getters that each
 * wrap a key constant. Every call goes through getPreferences, which reads the static mContext, so
 * mContext must be assigned before any getter or setter runs; StuffsController and TagsController
 * assign it at the start of each request. Writes use commit, so each setter finishes its write
 * before returning. Missing string keys read back as an empty string or a per-key default, and
 * missing boolean keys as a per-key default.
 */
package com.jalladex.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SharedPreferencesUtility {
	private static final String PREFRENCE_FILE_NAME = "LoginInfo";
	private static final String LASTTIME = "LastTime";
	
	private static final String TOKEN = "token";
	private static final String ID = "id";
	private static final String PWD = "pwd";
	private static final String ACCOUNT = "account";
	private static final String APP_NAME = "app_name";
	private static final String NICK_NAME = "nick_name";
	private static final String IMAGE = "image";
	
	private static final String ENABLENOTIFICATION = "enable_notification";
	private static final String ENABLENEWSINFO = "enable_newsinfo";
	private static final String ENABLEGPS = "enable_gps";	
	private static final String EVENT_APP_URL = "event_app_url";	
	private static final String FAVORITE_STORE = "favorite_store";
	private static final String AUTOLOGIN = "autologin";
	private static final String LAT = "lat";
	private static final String LON = "lon";	
	private static final String DENSITY = "scaledDensity";	
	private static final String RESOL_X = "resol_x";	
	private static final String RESOL_Y = "resol_y";
	private static final String MAP_API_TIME = "map_api_time";
	private static final String PHONE_BINDING = " phone_binding";
	private static final String FB_SHARE = "fb_share";
	
	

	/**
	 * Shared by every method through getPreferences and reassigned by each controller call, so it
	 * holds whichever context was set last.
	 */
	public static Context mContext; 
	
	private static SharedPreferences getPreferences() { 
		return mContext.getSharedPreferences(PREFRENCE_FILE_NAME, 
				Activity.MODE_PRIVATE); 
	} 
   
	/**
	 * Both save overloads open a fresh editor for a single key and commit synchronously; the
	 * boolean returned by commit is ignored.
	 */
	private static void save(String key, String value){ 
		SharedPreferences sharedPreferences = getPreferences(); 
		SharedPreferences.Editor editor = sharedPreferences.edit(); 
		editor.putString(key, value); 
		editor.commit(); 
	} 
	private static void save(String key, boolean value){ 
		SharedPreferences sharedPreferences = getPreferences(); 
		SharedPreferences.Editor editor = sharedPreferences.edit(); 
		editor.putBoolean(key, value); 
		editor.commit(); 
	}
	/**
	 * Returns the stored string, or an empty string when the key has never been written, so
	 * getters built on it read an unset value as blank.
	 */
	private static String load(String key) {
		String strSavedMemo = ""; 
		try { 
		  strSavedMemo =  getPreferences().getString(key, ""); 
		} catch(NullPointerException e) { 
		  // Log 
			Log.e(mContext.getPackageName(),"Error caused at  loadPreferences method."); 
		}
		return strSavedMemo;
	}
	/**
	 * Boolean getters pass their own default here: true for the notification, news and GPS flags,
	 * false for auto-login.
	 */
	private static boolean load(String key, boolean DefaultValue){
		boolean bAck = false;
		try { 
			  SharedPreferences sharedPreferences = getPreferences(); 
			  bAck = sharedPreferences.getBoolean(key, DefaultValue); 
			} catch(NullPointerException e) { 
			  // Log 
			  Log.e(mContext.getPackageName(),"Error caused at  loadPreferences method."); 
			}
			return bAck;
	}
	/**
	 * Used by getters that need a non-empty fallback, such as "0" for coordinates, so
	 * GetLocation's Double.valueOf has a number to parse when nothing was saved.
	 */
	private static String load(String key, String DefaultValue){
		String Value = "0";
		try { 
			  SharedPreferences sharedPreferences = getPreferences(); 
			  Value = sharedPreferences.getString(key, DefaultValue); 
			} catch(NullPointerException e) { 
			  // Log 
			  Log.e(mContext.getPackageName(),"Error caused at  loadPreferences method."); 
			}
			return Value;
	} 
	
	/**
	 * Deletes the key and commits at once; unlike the other members it is an instance method, so
	 * it needs an instance of this class.
	 */
	public  void remove(String key){
		SharedPreferences.Editor editor = getPreferences().edit();   
		editor.remove(key).commit();
	}  
	
	/**
	 * The pattern gives year/month/day, then 24-hour time to the second, in the device's default
	 * time zone. setCurrentTime stores this text under LASTTIME, and getLastTime returns it
	 * unparsed, or "" if it was never set.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getCurrentTime() {
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return pSimpleDateFormat.format(new Date());
	}
	public static void setCurrentTime(){
		String dt = getCurrentTime();
		save(LASTTIME, dt);
	}
	public static String getLastTime(){
		return load(LASTTIME);
	}
	
	public static void setToken(String strToken) { 
		save(TOKEN, strToken);
	} 
	public static String getToken() { 
		return load(TOKEN);
	}	
	
	public static void setID(String strID) { 
		save(ID, strID);
	} 
	public static String getID() { 
		return load(ID);
	}	
	public static void setPWD(String strPWD) { 
		save(PWD, strPWD);
	} 
	public static String getPWD() { 
		return load(PWD);
	}
	public static void setAccount(String strAccount) { 
		save(ACCOUNT, strAccount);
	} 
	public static String getAccount() { 
		return load(ACCOUNT);
	}
	public static void setAppName(String strAppName) { 
		save(APP_NAME, strAppName);
	} 
	public static String getAppName() { 
		return load(APP_NAME);
	}
	
	public static void setNickName(String strAppName) { 
		save(NICK_NAME, strAppName);
	} 
	public static String getNickName() { 
		return load(NICK_NAME);
	}
	
	public static void setImage(String strAppName) { 
		save(IMAGE, strAppName);
	} 
	public static String getImage() { 
		return load(IMAGE);
	}
	
	public static void setEnableNotification(boolean bEnable) { 
		save(ENABLENOTIFICATION, bEnable);
	} 
	public static boolean getEnableNotification() { 
		return load(ENABLENOTIFICATION, true);
	}
	
	public static void setEnableNewsInfo(boolean bEnable) { 
		save(ENABLENEWSINFO, bEnable);
	} 
	public static boolean getEnableNewsInfo() { 
		return load(ENABLENEWSINFO, true);
	}
	public static void setEnableGPS(boolean bEnable) { 
		save(ENABLEGPS, bEnable);
	} 
	public static boolean getEnableGPS() { 
		return load(ENABLEGPS, true);
	}
	
	public static void setEvent_App_Url(String strUrl) { 
		save(EVENT_APP_URL, strUrl);
	} 
	public static String getEvent_App_Url() { 
		return load(EVENT_APP_URL);
	}
	
	/**
	 * Favorites are kept as one string of ids, each followed by a comma. The id is appended only
	 * if it is absent, so duplicates are never stored. For example, stored "12,34," plus "56"
	 * saves "12,34,56,", while adding "34" saves nothing.
	 */
	public static void AddFavorite_Store(String id)
	{
		ArrayList<String> pArrayList = getFavorite_Store();
		String ListString = "";

		if ( pArrayList.contains(id)==false)
		{
			for( String str : pArrayList )
			{
				ListString += str+",";
			}
			ListString += id+",";
			save(FAVORITE_STORE, ListString);  
		}
	}
	/**
	 * Rebuilds the list without every entry equal to id and saves it. For example, "12,34,56,"
	 * minus "34" becomes "12,56,", and removing the only entry saves an empty string. An id that
	 * is not stored leaves storage untouched.
	 */
	public static void RemoveFavorite_Store(String id)
	{
		ArrayList<String> pArrayList = getFavorite_Store();
		String ListString = "";

		if ( pArrayList.contains(id)==true)
		{
			for( String str : pArrayList )
			{
				if ( str.equals(id)==false)
				{
					ListString += str+",";
				}
			}
			
			save(FAVORITE_STORE, ListString);  
		}	
	}
	public static ArrayList<String> getFavorite_Store() { 
		// split drops the empty piece after the trailing comma, and an unset key yields [""],
		// which the empty check below discards, giving an empty list. An id containing a comma
		// would come back as two entries.
		String[] strs = load(FAVORITE_STORE).split(",");
		ArrayList<String> ListStores = new ArrayList<String>();


		for( String str : strs )
		{
			if ( str.equals("")==false)
				ListStores.add(str);
		}

		return ListStores;
	}

	public static void SetAutoLogin(boolean bAutoLogin){
		save(AUTOLOGIN, bAutoLogin);  
	}
	public static boolean GetAutoLogin(){
		return load(AUTOLOGIN, false);  
	}
	
	/**
	 * Coordinates are stored as String.valueOf text, which GetLocation parses back with
	 * Double.valueOf.
	 */
	public static void SaveLocation(Location location){
		save(LAT, String.valueOf(location.getLatitude()));
		save(LON, String.valueOf(location.getLongitude()));
	}
	public static Location GetLocation(){
		// Only latitude and longitude are restored, under the provider name savedLocation; with
		// nothing saved, both are 0.
		Location pLocation = new Location("savedLocation");
		pLocation.setLatitude(Double.valueOf(load(LAT,"0")));
		pLocation.setLongitude(Double.valueOf(load(LON,"0")));
		return pLocation;
	}
	public static void SetResol_X(String X){
		save(RESOL_X, X);
	}
	public static String GetResol_X(){
		return load(RESOL_X,"0");
	}
	public static void SetDensity(String value){
		save(DENSITY, value);
	}
	public static String GetDensity(){
		return load(DENSITY,"1");
	}
	public static void SetResol_Y(String Y){
		save(RESOL_Y, Y);
	}
	public static String GetResol_Y(){
		return load(RESOL_Y,"0");
	}
	
	public static void SetMAP_API_TIME(String time){
		save(MAP_API_TIME, time);
	}
	public static String GetMAP_API_TIME(){
		return load(MAP_API_TIME,"20130101000000");
	}
	
	public static void SetPhoneBinding(String strPhoneBinding) { 
		save(PHONE_BINDING, strPhoneBinding);
	} 
	public static String GetPhoneBinding() { 
		return load(PHONE_BINDING,"0");
	}
	public static void SetFBShare(boolean bEnable){
		// Stored as the text "1" or "0" rather than as a boolean.
		save(FB_SHARE, bEnable?"1":"0");
	} 
	public static boolean GetFBShare(){
		// Any stored value other than "0" counts as enabled; an unset key defaults to "0" and
		// reads as false.
		return !load(FB_SHARE,"0").equals("0");
	}
	
	
}
