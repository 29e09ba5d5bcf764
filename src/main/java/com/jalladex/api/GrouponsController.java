/*
 * Fetches group-deal listings and details from the remote "groupons" controller. Each method sets
 * SharedPreferencesUtility's context from this class's mContext, adds the stored token, app name
 * and user id, posts through BaseHttpPost.executePost, and copies the JSON reply into
 * GrouponsInfoSimple or GrouponsInfoDetail objects. The list request also carries coordinates,
 * which depend on the stored GPS preference. The static MSG and code are overwritten by each
 * reply. JSON failures are printed and the partial result is returned.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.GrouponsInfoSimple;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouponsController 
{
	/**
	 * Must be set before either method runs; it is copied into SharedPreferencesUtility for
	 * preference and credential reads.
	 */
	public static Context mContext = null;
	private static String m_Controller = "groupons";
	
	/**
	 * Status of the latest reply from either method; both are left unchanged if parsing fails
	 * before they are read.
	 */
	public static String MSG = "default";
	public static int code = 0;
	
	/**
	 * tag_id, filter, order and dir are sent only when non-empty and must be non-null; page, limit
	 * and a latitude/longitude pair are always sent.
	 */
	public static List<GrouponsInfoSimple> getList(
			String tag_id,
			String filter, 	
			String page,  	
			String limit,	
			String latitude,
			String longitude,
			String order,
			String dir) 
	{
		// Runs before getEnableGPS and the credential getters, all of which read through
		// SharedPreferencesUtility's context.
		SharedPreferencesUtility.mContext = GrouponsController.mContext;
		List<GrouponsInfoSimple> pList_GrouponsInfoSimple = new ArrayList<GrouponsInfoSimple>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(!tag_id.equals("")) params.add(new BasicNameValuePair("tag_id",tag_id));
		if(!filter.equals("")) params.add(new BasicNameValuePair("filter",filter));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("limit",limit));
		
		// With GPS turned off in preferences the given coordinates are ignored, e.g. latitude
		// "25.03" and longitude "121.56" are posted as "0" and "0".
		if(SharedPreferencesUtility.getEnableGPS())
		{
			params.add(new BasicNameValuePair("latitude",latitude));
			params.add(new BasicNameValuePair("longitude",longitude));
		}
		else
		{
			params.add(new BasicNameValuePair("latitude","0"));
			params.add(new BasicNameValuePair("longitude","0"));
		}
		
		if(!order.equals("")) params.add(new BasicNameValuePair("order",order));
		if(!dir.equals("")) params.add(new BasicNameValuePair("dir",dir));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try
		{
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getList", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			// Each "data" element becomes one GrouponsInfoSimple, with both prices kept as strings
			// exactly as sent; a missing field ends the loop and keeps the earlier items.
			for( int iIndex = 0 ; iIndex < pJSONArray.length() ; iIndex++)
			{
				GrouponsInfoSimple pGrouponsInfoSimple = new GrouponsInfoSimple();
				pGrouponsInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pGrouponsInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pGrouponsInfoSimple.summary = pJSONArray.getJSONObject(iIndex).getString("summary");
				pGrouponsInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");
				pGrouponsInfoSimple.price1 = pJSONArray.getJSONObject(iIndex).getString("price1");
				pGrouponsInfoSimple.price2 = pJSONArray.getJSONObject(iIndex).getString("price2");
				pGrouponsInfoSimple.type = pJSONArray.getJSONObject(iIndex).getString("type");
				pGrouponsInfoSimple.type_str = pJSONArray.getJSONObject(iIndex).getString("type_str");
				pList_GrouponsInfoSimple.add(pGrouponsInfoSimple);
				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return pList_GrouponsInfoSimple;
		}
		return pList_GrouponsInfoSimple;	
	}
	
	public static GrouponsInfoDetail getInfo(
			String id)
	{
		SharedPreferencesUtility.mContext = GrouponsController.mContext;
		// Null is returned when the reply fails to parse or lacks MSG or code.
		GrouponsInfoDetail pGrouponsInfoDetail = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try 
		{
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getInfo", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			// Created after the status fields parse, so a later missing key returns a partly
			// filled object rather than null.
			pGrouponsInfoDetail = new GrouponsInfoDetail();
			pGrouponsInfoDetail.MSG = pJSONObject.getString("MSG");
			pGrouponsInfoDetail.code = pJSONObject.getString("code");
			pGrouponsInfoDetail.id = pJSONObject.getString("id");
			pGrouponsInfoDetail.title = pJSONObject.getString("title");
			pGrouponsInfoDetail.subtitle = pJSONObject.getString("subtitle");
			pGrouponsInfoDetail.type = pJSONObject.getString("type");
			pGrouponsInfoDetail.type_str = pJSONObject.getString("type_str");
			pGrouponsInfoDetail.content = pJSONObject.getString("content");
			pGrouponsInfoDetail.price1 = pJSONObject.getString("price1");
			pGrouponsInfoDetail.price2 = pJSONObject.getString("price2");
			// The lists are created only after the fields above parse, so a failure among those
			// fields leaves them null, while a later failure leaves them empty or partly filled.
			pGrouponsInfoDetail.images_url = new ArrayList<String>();
			pGrouponsInfoDetail.images_text = new ArrayList<String>();
			pGrouponsInfoDetail.html = pJSONObject.getString("html");
			pGrouponsInfoDetail.order_id = pJSONObject.getString("order_id");
			pGrouponsInfoDetail.order_str = pJSONObject.getString("order_str");
			// Delegated to OrderInfoUtility.Get_OrderInfo; a missing "order_info" key throws
			// before any image is read.
			pGrouponsInfoDetail.order_info = OrderInfoUtility.Get_OrderInfo(pJSONObject.getJSONObject("order_info"));
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("images");
			// images_url and images_text are parallel, so index i of each comes from the same
			// "images" entry; if an entry lacks "text", its url is already added and the url list
			// ends one longer.
			for( int iIndex = 0 ; iIndex < pJSONArray.length() ; iIndex++)
			{
				pGrouponsInfoDetail.images_url.add(pJSONArray.getJSONObject(iIndex).getString("url"));
				pGrouponsInfoDetail.images_text.add(pJSONArray.getJSONObject(iIndex).getString("text"));
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			// Returns the object as parsed so far, which may be null or missing its later fields.
			return pGrouponsInfoDetail;
		}
		return pGrouponsInfoDetail;
	}
}
