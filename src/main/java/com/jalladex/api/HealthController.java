/*
 * Fetches health articles from the "health" controller of the remote API and turns the JSON
 * replies into the app's data objects. Both methods follow the same path: they copy mContext into
 * SharedPreferencesUtility, build a name/value parameter list ending with token, app name and user
 * id, send it with BaseHttpPost.executePost, and parse the reply with org.json. getList returns a
 * page of short entries and getInfo one detailed entry. Every reply also overwrites the shared
 * static MSG and code fields.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.HealthInfoDetail;
import com.jalladex.api.datastructure.HealthInfoSimple;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthController {
	
	/**
	 * Must be set before any call, because each method hands it to SharedPreferencesUtility before
	 * reading the token, app name and user id.
	 */
	public static Context mContext;
	private static String m_Controller = "health";
	/**
	 * MSG and code keep the "MSG" and "code" fields of the most recent reply from either method.
	 * They keep their old values when the reply fails to parse before these fields are read.
	 */
	public static String MSG = "default";
	public static int code = 0;
	
	public static List<HealthInfoSimple> getList(String tag_id,
												 String filter,
												 String page,
												 String limit,
												 String order,
												 String dir)
	{
		SharedPreferencesUtility.mContext = mContext;
		
		List<HealthInfoSimple> pList_HealthInfoSimple = new ArrayList<HealthInfoSimple>();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// An empty string leaves out an optional parameter, while a null argument throws
		// NullPointerException, so callers pass "" to omit tag_id, filter, order or dir. page and
		// limit are always sent, even when empty.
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
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getList", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++){
				
				HealthInfoSimple pHealthInfoSimple = new HealthInfoSimple();

				pHealthInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pHealthInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pHealthInfoSimple.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				pHealthInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");

				pList_HealthInfoSimple.add(pHealthInfoSimple);
			}
			// Each "data" element must have id, title, subtitle and image, or the JSONException
			// skips the rest of the loop.
			return pList_HealthInfoSimple;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached after a JSONException, with whatever items were added before the failure, so
		// callers get a partial or empty list, never an exception.
		return pList_HealthInfoSimple;	
	}
	
	public static HealthInfoDetail getInfo(String id){
		
		SharedPreferencesUtility.mContext = mContext;
		
		// Stays null only if parsing fails before the object is created. A later failure returns
		// an object with only the fields read so far.
		HealthInfoDetail pHealthInfoDetail = null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getInfo", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			pHealthInfoDetail = new HealthInfoDetail();
			
			pHealthInfoDetail.MSG = pJSONObject.getString("MSG");
			pHealthInfoDetail.code = pJSONObject.getString("code");
			pHealthInfoDetail.id = pJSONObject.getString("id");
			pHealthInfoDetail.title = pJSONObject.getString("title");
			pHealthInfoDetail.content = pJSONObject.getString("content");
			pHealthInfoDetail.prev_id = pJSONObject.getString("prev_id");
			pHealthInfoDetail.prev_title = pJSONObject.getString("prev_title");
			pHealthInfoDetail.next_id = pJSONObject.getString("next_id");
			pHealthInfoDetail.next_title = pJSONObject.getString("next_title");
			pHealthInfoDetail.order_id = pJSONObject.getString("order_id");
			pHealthInfoDetail.order_str = pJSONObject.getString("order_str");
			// The nested "order_info" object is converted by OrderInfoUtility. A missing key
			// throws and leaves order_info unset.
			pHealthInfoDetail.order_info = OrderInfoUtility.Get_OrderInfo(pJSONObject.getJSONObject("order_info"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pHealthInfoDetail;
	}
}
