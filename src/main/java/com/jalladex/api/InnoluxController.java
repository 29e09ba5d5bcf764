/*
 * Calls the "innolux" controller of the remote API for lists of experts, stores and stuff items,
 * and uploads a stuff image. Each method first copies mContext into SharedPreferencesUtility, then
 * builds a name/value list with optional filters, paging, location and the token, app name and
 * user id. It posts the list through BaseHttpPost and maps the JSON reply into datastructure
 * objects. Location is sent as given only while SharedPreferencesUtility.getEnableGPS() is true;
 * otherwise "0" is sent for both coordinates. Every reply overwrites the static MSG and code, and
 * on a JSONException the methods return what they built so far.
 */
package com.jalladex.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalladex.api.datastructure.ExpertsInfoSimple;
import com.jalladex.api.datastructure.StoresInfoSimple;
import com.jalladex.api.datastructure.StuffsInfoSimple;
import com.jalladex.api.datastructure.msgContent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnoluxController  {
	/**
	 * Must be assigned before any call. Besides feeding SharedPreferencesUtility, setStuffImage
	 * uses its ContentResolver to turn content URIs into paths.
	 */
	public static Context mContext;
	
	private static String m_Controller = "innolux";
	/**
	 * MSG and code are shared across all methods and hold the "MSG" and "code" fields of the last
	 * reply parsed. A second call overwrites the first one's values.
	 */
	public static String MSG = "default";
	public static int code = 0;
	
	public static List<ExpertsInfoSimple> getExpertList(String tag_id,
														String filter,
														String page,
														String limit,
														String order,
														String dir)
	{
		SharedPreferencesUtility.mContext = mContext;
	
		List<ExpertsInfoSimple> pList_ExpertsInfoSimple = new ArrayList<ExpertsInfoSimple>();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// An empty string omits the parameter, and null throws NullPointerException. page and
		// limit are sent unconditionally.
		if (!tag_id.equals("")) {  
			params.add(new BasicNameValuePair("tag_id", tag_id));
		}
		
		if (!filter.equals("")) {  
			params.add(new BasicNameValuePair("filter", filter));  
		}
		
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		
		if (!order.equals("")) {
			params.add(new BasicNameValuePair("order", order));
		}
		
		if (!dir.equals("")) {
			params.add(new BasicNameValuePair("dir", dir));
		}
		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getExpertList", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++){
				ExpertsInfoSimple pExpertsInfoSimple = new ExpertsInfoSimple();

				pExpertsInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pExpertsInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pExpertsInfoSimple.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				pExpertsInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");

				pList_ExpertsInfoSimple.add(pExpertsInfoSimple);
			}
			// The early return and the one after the catch hand back the same list, so a parse
			// failure partway yields only the experts read before it.
			return pList_ExpertsInfoSimple;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pList_ExpertsInfoSimple;
	}
	
	public static List<StoresInfoSimple> getStores(String tag_id,
											 String filter,
											 String area,
											 String page, 
											 String limit,
											 String latitude,
											 String longitude,
									  		 String order, 
									  		 String dir)
	{		
		SharedPreferencesUtility.mContext = mContext;
		
		List<StoresInfoSimple> pList_StoresInfo = new ArrayList<StoresInfoSimple>();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if (!tag_id.equals("")) {  
			params.add(new BasicNameValuePair("tag_id", tag_id));
		}
		
		if (!filter.equals("")) {  
			params.add(new BasicNameValuePair("filter", filter));  
		}

		// area is optional in the same way, so it is left out when empty.
		if (!area.equals("")) {
			params.add(new BasicNameValuePair("area", area)); 
		}

		params.add(new BasicNameValuePair("page", page));  
		params.add(new BasicNameValuePair("limit", limit));
		
		// With GPS disabled the caller's coordinates are ignored and "0" is sent for both.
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
		
		if (!order.equals("")) {
			params.add(new BasicNameValuePair("order", order));
		}
		
		if (!dir.equals("")) {
			params.add(new BasicNameValuePair("dir", dir));
		}
		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStores", params));
			
			// The stores reply has no array. It carries a REC_COUNT string and objects keyed "0",
			// "1" and so on up to REC_COUNT - 1, each wrapping a "Store" object. A REC_COUNT of
			// "3" reads keys "0" to "2".
			if (pJSONObject != null)
			{
				MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				// A non-numeric REC_COUNT throws NumberFormatException, which the JSONException
				// handler does not catch.
				int iREC_COUNT = Integer.parseInt(pJSONObject.getString("REC_COUNT"));
				 

				for (int iIndex = 0; iIndex < iREC_COUNT; iIndex++)
				{
					JSONObject pJSONObject_StoresInfo = pJSONObject.getJSONObject(String.valueOf(iIndex)).getJSONObject("Store");
					
					StoresInfoSimple pStoresInfo = new StoresInfoSimple();
										
					pStoresInfo.id = pJSONObject_StoresInfo.getString("id");
					pStoresInfo.name = pJSONObject_StoresInfo.getString("name");
					pStoresInfo.image = pJSONObject_StoresInfo.getString("image");
					pStoresInfo.scores = pJSONObject_StoresInfo.getString("scores");
					pStoresInfo.city = pJSONObject_StoresInfo.getString("city");
					pStoresInfo.address = pJSONObject_StoresInfo.getString("address");
					pStoresInfo.tel = pJSONObject_StoresInfo.getString("tel");
					pStoresInfo.description = pJSONObject_StoresInfo.getString("description");
					pStoresInfo.longitude = pJSONObject_StoresInfo.getString("longitude");
					pStoresInfo.latitude = pJSONObject_StoresInfo.getString("latitude");
					pStoresInfo.line1 = pJSONObject_StoresInfo.getString("line1");
					pStoresInfo.line2 = pJSONObject_StoresInfo.getString("line2");
					pStoresInfo.line3 = pJSONObject_StoresInfo.getString("line3");
					
					// A one-character distance gets ".0" appended, so "5" becomes "5.0". Longer
					// values are parsed as a float and formatted to at most one decimal, rounding
					// half-even: "3.25" gives "3.2", "12.34" gives "12.3", and "12" gives "12"
					// with no ".0". The formatter uses the default locale's decimal separator.
					String distance = pJSONObject_StoresInfo.getString("distance");
					if (distance.length() == 1)
					{
						StringBuilder sb = new StringBuilder(distance);
						sb.append(".0");
						distance = sb.toString();
					}
					else
					{
						Float fdistance = Float.valueOf(distance);
						DecimalFormat pDecimalFormat = new DecimalFormat("#.#");
						distance = pDecimalFormat.format(fdistance);
					}
					
					pStoresInfo.distance = distance;
					
					// Only the exact string "1" marks a store as top. Any other value, including
					// "true", counts as false.
					if(pJSONObject_StoresInfo.getString("top").equals("1")){
						pStoresInfo.top = true;
					}
					else{
						pStoresInfo.top = false;
					}
					pStoresInfo.coupon_info = pJSONObject_StoresInfo.getString("coupon_info");

					pList_StoresInfo.add(pStoresInfo);
				}
				return pList_StoresInfo;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pList_StoresInfo;
	}
	
	public static List<StuffsInfoSimple> getStuffList(String tag_id,
													  String filter,
													  String page,
													  String limit,
													  String latitude,
													  String longitude,
													  String order,
													  String dir){
		SharedPreferencesUtility.mContext = mContext;
		
		List<StuffsInfoSimple> pList_StuffsInfoSimple = new ArrayList<StuffsInfoSimple>();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if (!tag_id.equals("")) {  
			params.add(new BasicNameValuePair("tag_id", tag_id));
		}
		
		if (!filter.equals("")) {  
			params.add(new BasicNameValuePair("filter", filter));  
		}
		
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		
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
		
		if (!order.equals("")) {
			params.add(new BasicNameValuePair("order", order));
		}
		
		if (!dir.equals("")) {
			params.add(new BasicNameValuePair("dir", dir));
		}
		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStuffList", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++){
				StuffsInfoSimple pStuffsInfoSimple = new StuffsInfoSimple();

				pStuffsInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pStuffsInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pStuffsInfoSimple.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				// Unlike experts, each stuff item also carries a "favorited" string, copied as
				// sent.
				pStuffsInfoSimple.favorited = pJSONArray.getJSONObject(iIndex).getString("favorited");
				pStuffsInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");

				pList_StuffsInfoSimple.add(pStuffsInfoSimple);
			}
			return pList_StuffsInfoSimple;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pList_StuffsInfoSimple;		
	}

	/**
	 * Sends a multipart post with the image's file path in the "file" parameter. Returns true only
	 * when the reply's code is 1. If the reply cannot be parsed, it returns the bSuccess of a
	 * freshly created msgContent.
	 */
	public static boolean setStuffImage(String store_id,
								        String description, 
								        Uri file, 
								        String latitude, 
								        String longitude)
	{
		SharedPreferencesUtility.mContext = mContext;
		
		msgContent pmsgContent = new msgContent();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("store_id", store_id));
		params.add(new BasicNameValuePair("description", description));
		
		// get path from uri
		if ( !file.toString().contains("file://") )
		{
			params.add(new BasicNameValuePair("file", getFilePathFromContentUri(file, mContext.getContentResolver())));
		}
		else
		{
			params.add(new BasicNameValuePair("file", file.getPath()));
		}
		
		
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
		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		
		
		try {

			// executeMultiPost is used instead of executePost because this request carries a file.
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executeMultiPost(m_Controller, "setStuffImage", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			pmsgContent = getJsonMsg(pJSONObject); 
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pmsgContent.bSuccess;		
	}
	
	/**
	 * Looks up the "_data" column of the first row for the URI, or null when there is no cursor,
	 * row or column. The cursor is closed before returning, so only the path string leaves this
	 * method.
	 */
	private static String getFilePathFromContentUri(Uri selectedImageUri,
	        										  ContentResolver contentResolver) {
										        
		String filePath;
		
		String[] filePathColumn = {"_data"};
		
		Cursor cursor = contentResolver.query(selectedImageUri, filePathColumn, null,
		            null, null);
		if (cursor == null) return null;
		try {
			if (!cursor.moveToFirst()) return null;
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
		
		
		return filePath;
	}
	
	/**
	 * Maps the reply's code to bSuccess: 1 gives true, and 0 or any other value gives false. If
	 * "code" or "MSG" is missing, the JSONException leaves the fields as msgContent created them.
	 */
	private static msgContent getJsonMsg(JSONObject pJSONObject)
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
