/*
 * Fetches expert listings and details from the remote "experts" controller. Each method points
 * SharedPreferencesUtility at this class's mContext, appends the stored token, app name and user
 * id to the request, and posts it through BaseHttpPost.executePost. The JSON reply fills
 * ExpertsInfoSimple or ExpertsInfoDetail objects. The static MSG and code hold the status of the
 * latest reply and are overwritten by each call. Parse failures are printed and whatever was built
 * is returned.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.ExpertsInfoSimple;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertsController
{
	/**
	 * Must be set before calling either method; it is copied into SharedPreferencesUtility for the
	 * credential lookups.
	 */
	public static Context mContext = null;
	private static String m_Controller = "experts";
	
	public static String MSG = "default";
	public static int code = 0;

	/**
	 * tag_id, filter, order and dir are added only when non-empty and must be non-null; page and
	 * limit are always sent, so both should hold values the server accepts.
	 */
	public static List<ExpertsInfoSimple> getList(
			String tag_id,
			String filter,
			String page,
			String limit,
			String order,
			String dir
			)
	{
		// Runs first because the credential getters below read through SharedPreferencesUtility's
		// context.
		SharedPreferencesUtility.mContext = ExpertsController.mContext;
		List<ExpertsInfoSimple> pList_ExpertsInfoSimple = new ArrayList<ExpertsInfoSimple>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(!tag_id.equals("")) params.add(new BasicNameValuePair("tag_id",tag_id));
		if(!filter.equals("")) params.add(new BasicNameValuePair("filter",filter));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("limit",limit));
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
			// Each "data" element maps to one ExpertsInfoSimple; a missing field stops the loop
			// and only the earlier items are returned.
			for( int iIndex = 0 ; iIndex < pJSONArray.length() ; iIndex++)
			{
				ExpertsInfoSimple pExpertsInfoSimple = new ExpertsInfoSimple();
				pExpertsInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pExpertsInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pExpertsInfoSimple.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				pExpertsInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");
				pList_ExpertsInfoSimple.add(pExpertsInfoSimple);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return pList_ExpertsInfoSimple;
		}
		return pList_ExpertsInfoSimple;
	}
	
	public static ExpertsInfoDetail getInfo(
			String id)
	{
		SharedPreferencesUtility.mContext = ExpertsController.mContext;
		// Null is returned if the reply cannot be parsed or lacks MSG or code.
		ExpertsInfoDetail pExpertsInfoDetail = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getInfo", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			pExpertsInfoDetail = new ExpertsInfoDetail();
			pExpertsInfoDetail.MSG = pJSONObject.getString("MSG");
			// Kept as a string on the detail object, while the static code above holds the same
			// value as an int.
			pExpertsInfoDetail.code = pJSONObject.getString("code");
			pExpertsInfoDetail.id = pJSONObject.getString("id");
			pExpertsInfoDetail.title = pJSONObject.getString("title");
			pExpertsInfoDetail.content = pJSONObject.getString("content");
			pExpertsInfoDetail.prev_id = pJSONObject.getString("prev_id");
			pExpertsInfoDetail.prev_title = pJSONObject.getString("prev_title");
			pExpertsInfoDetail.next_id = pJSONObject.getString("next_id");
			pExpertsInfoDetail.next_title = pJSONObject.getString("next_title");
			pExpertsInfoDetail.order_id = pJSONObject.getString("order_id");
			pExpertsInfoDetail.order_str = pJSONObject.getString("order_str");
			// Parsed last and passed to OrderInfoUtility.Get_OrderInfo; a missing "order_info" key
			// throws after every other field is filled, and the object is still returned.
			pExpertsInfoDetail.order_info = OrderInfoUtility.Get_OrderInfo(pJSONObject.getJSONObject("order_info"));
		}
		catch (JSONException e) 
		{
			// There is no early return here, so execution falls through and returns the same null
			// or partly filled object.
			e.printStackTrace();
		}
		return pExpertsInfoDetail;
	}
}
