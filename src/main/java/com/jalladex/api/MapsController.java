/*
 * Queries the "maps" controller for store clusters around a location and builds MapsInfo objects,
 * each with a list of MapExtendInfo stores. getStores sends location, distance, type, credentials,
 * a fixed "no" value and a request timestamp, also stored through
 * SharedPreferencesUtility.SetMAP_API_TIME. It reads "data" as an object of clusters and stamps
 * each cluster with the reply's "time". _getStores sends the coordinates unconditionally, without
 * "no" or "time", and reads "data" as an array. Both methods overwrite or consult shared static
 * state and turn JSONExceptions into a partial or empty list.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.MapExtendInfo;
import com.jalladex.api.datastructure.MapsInfo;
import com.jalladex.api.datastructure.msgContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsController {

	/**
	 * Must be set before calling either method, since it is copied into
	 * SharedPreferencesUtility.mContext for the GPS flag, token, app name and user id.
	 */
	public static Context mContext;

	private static String m_Controller = "maps";
	/**
	 * Hold the "MSG" and "code" of the last getStores reply. _getStores does not assign them.
	 */
	public static String MSG = "default";
	public static int code = 0;
	
	public static List<MapsInfo> getStores(String latitude,
									   String  longitude,
									   String  distance,
									   String  type){

		SharedPreferencesUtility.mContext = mContext;
		
		List<MapsInfo> pListMapsInfo = new ArrayList<MapsInfo>();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		
		// setting Location config
		if (SharedPreferencesUtility.getEnableGPS())
		{
			params.add(new BasicNameValuePair("latitude", latitude));
			params.add(new BasicNameValuePair("longitude", longitude));
		}
		else
		{
			params.add(new BasicNameValuePair("latitude", "0"));
			params.add(new BasicNameValuePair("longitude", "0"));
		}
		
		params.add(new BasicNameValuePair("distance", distance));
		params.add(new BasicNameValuePair("type", type));
		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		params.add(new BasicNameValuePair("no", "6"));

		String strCurrentTime;
		// Produces a 14-digit local timestamp. It is saved through SetMAP_API_TIME before the
		// request, so it is stored even when the request or parsing fails.
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		strCurrentTime = pSimpleDateFormat.format(new Date());
		params.add(new BasicNameValuePair("time", strCurrentTime));
		SharedPreferencesUtility.SetMAP_API_TIME(strCurrentTime);
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStores", params));
			
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");

			// A reply without "time" throws here, before any cluster is read, and an empty list is
			// returned.
			String time = pJSONObject.getString("time");
			
			if (pJSONObject != null)
			{
				getJsonMsgContent(pJSONObject);
			}
			
			JSONObject pJSONObjectData = pJSONObject.getJSONObject("data");
	
			// "data" is a JSON object whose values are clusters. Its keys are used only to reach
			// each cluster, and the list follows the iterator's order.
			Iterator<?> keyIter = pJSONObjectData.keys();
	
			while (keyIter.hasNext())
			{
				String key = (String)keyIter.next();
				JSONObject pJSONObjectContent = pJSONObjectData.getJSONObject(key);
						
				MapsInfo pMapsInfo = new MapsInfo();
				
				// latitude, 
				pMapsInfo.latitude = pJSONObjectContent.getString("latitude");
				// longitude, 
				pMapsInfo.longitude = pJSONObjectContent.getString("longitude");
				// counter, 
				pMapsInfo.counter = Integer.parseInt(pJSONObjectContent.getString("counter"));
				// image1, image2
				pMapsInfo.image1 = pJSONObjectContent.getString("image1");
				pMapsInfo.image2 = pJSONObjectContent.getString("image2");
				// time
				pMapsInfo.time = time;
				
				JSONArray pJSONArrayStores = pJSONObjectContent.getJSONArray("stores");
				
				for (int iStore = 0; iStore < pJSONArrayStores.length(); iStore++)
				{
					MapExtendInfo pMapExtendInfo = new MapExtendInfo();
					
					pMapExtendInfo.id = pJSONArrayStores.getJSONObject(iStore).getString("id");
					pMapExtendInfo.name = pJSONArrayStores.getJSONObject(iStore).getString("name");
					pMapExtendInfo.image = pJSONArrayStores.getJSONObject(iStore).getString("image");
					
					pMapsInfo.mListMapExtendInfo.add(pMapExtendInfo);
				}
				
				pListMapsInfo.add(pMapsInfo);
			}
			return pListMapsInfo;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return pListMapsInfo;
	}
	
	
	public static List<MapsInfo> _getStores(String latitude,
			   String  longitude,
			   String  distance,
			   String  type){

		SharedPreferencesUtility.mContext = mContext;
		
		List<MapsInfo> pListMapsInfo = new ArrayList<MapsInfo>();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The coordinates are sent as given, whatever the GPS setting.
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("distance", distance));
		params.add(new BasicNameValuePair("type", type));
		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));


		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStores", params));
			
			// Here "data" must be an array. If the reply holds an object under "data", a
			// JSONException is thrown and the empty list is returned.
			JSONArray pJSONArraySub = pJSONObject.getJSONArray("data");

			if (pJSONObject != null)
			{
				getJsonMsgContent(pJSONObject);
			}
			
			for (int iIndex = 0; iIndex < pJSONArraySub.length(); iIndex++)
			{
				MapsInfo pMapsInfo = new MapsInfo();

				// latitude, 
				pMapsInfo.latitude = pJSONArraySub.getJSONObject(iIndex).getString("latitude");
				// longitude, 
				pMapsInfo.longitude = pJSONArraySub.getJSONObject(iIndex).getString("longitude");
				// counter, 
				pMapsInfo.counter = Integer.parseInt(pJSONArraySub.getJSONObject(iIndex).getString("counter"));
				// image1, image2
				pMapsInfo.image1 = pJSONArraySub.getJSONObject(iIndex).getString("image1");
				pMapsInfo.image2 = pJSONArraySub.getJSONObject(iIndex).getString("image2");
								
				JSONArray pJSONArrayStores = pJSONObject.getJSONArray("stores");
				for (int iStore = 0; iStore < pJSONArrayStores.length(); iStore++)
				{
					MapExtendInfo pMapExtendInfo = new MapExtendInfo();
					
					pMapExtendInfo.id = pJSONArrayStores.getJSONObject(iStore).getString("id");
					pMapExtendInfo.name = pJSONArrayStores.getJSONObject(iStore).getString("name");
					pMapExtendInfo.image = pJSONArrayStores.getJSONObject(iStore).getString("image");
					
					pMapsInfo.mListMapExtendInfo.add(pMapExtendInfo);
				}
				
				pListMapsInfo.add(pMapsInfo);
			}
		return pListMapsInfo;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return pListMapsInfo;
	}
	
	/**
	 * Maps code 1 to bSuccess true and every other code to false. A missing field leaves the
	 * msgContent as constructed after the JSONException is printed.
	 */
	private static msgContent getJsonMsgContent(JSONObject pJSONObject)
	{
		msgContent pmsgContent = new msgContent();
		
		try {
			pmsgContent.code = pJSONObject.getInt("code");
			pmsgContent.MSG = pJSONObject.getString("MSG");
					
			if (pmsgContent.code == 1)
			{
				pmsgContent.bSuccess = true;
			}
			else if (pmsgContent.code == 0)
			{
				pmsgContent.bSuccess = false;
			}
			else
			{
				pmsgContent.bSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return pmsgContent;
	}
}
