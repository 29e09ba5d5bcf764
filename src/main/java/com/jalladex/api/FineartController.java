/*
 * Fetches fine-art listings and details from the remote "fineart" controller. Both methods first
 * give SharedPreferencesUtility this class's mContext, then add the stored token, app name and
 * user id to the request and post it through BaseHttpPost.executePost. The JSON reply is copied
 * field by field into FineartInfoSimple or FineartInfoDetail objects. Each call overwrites the
 * static MSG and code with the latest reply's status. On a JSON failure the stack trace is printed
 * and what was parsed so far is returned.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.FineartInfoDetail;
import com.jalladex.api.datastructure.FineartInfoSimple;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FineartController
{
	/**
	 * Must be assigned before any request, since both methods pass it on to
	 * SharedPreferencesUtility.
	 */
	public static Context mContext = null;
	private static String m_Controller = "fineart";
	
	/**
	 * Shared by both methods and reset by each reply, so they describe only the most recent call.
	 */
	public static String MSG = "default";
	public static int code = 0;
	
	/**
	 * Empty strings for tag_id, filter, order or dir leave that parameter out; none may be null,
	 * and page and limit are sent as given.
	 */
	public static List<FineartInfoSimple> getList(
			String tag_id,
			String filter,
			String page,
			String limit,
			String order,
			String dir
			)
	{
		// Needed before the getToken, getAppName and getID calls below, which use
		// SharedPreferencesUtility's context.
		SharedPreferencesUtility.mContext = FineartController.mContext;
		List<FineartInfoSimple> pList_FineartInfoSimple = new ArrayList<FineartInfoSimple>();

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
			// One FineartInfoSimple per "data" element; an element missing id, title, subtitle or
			// image ends the loop and keeps the items added before it.
			for( int iIndex = 0 ; iIndex < pJSONArray.length() ; iIndex++)
			{
				FineartInfoSimple pFineartInfoSimple = new FineartInfoSimple();
				pFineartInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pFineartInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pFineartInfoSimple.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				pFineartInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");
				pList_FineartInfoSimple.add(pFineartInfoSimple);
				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return pList_FineartInfoSimple;
		}
		return pList_FineartInfoSimple;
	}
	
	public static FineartInfoDetail getInfo(
			String id)
	{
		SharedPreferencesUtility.mContext = FineartController.mContext;
		// Remains null when parsing fails before MSG and code are read, so callers must handle
		// null.
		FineartInfoDetail pFineartInfoDetail = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getInfo", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			// Created only after the status fields parse, so a later missing key yields a partly
			// filled object instead of null.
			pFineartInfoDetail = new FineartInfoDetail();
			pFineartInfoDetail.MSG = pJSONObject.getString("MSG");
			pFineartInfoDetail.code = pJSONObject.getString("code");
			pFineartInfoDetail.id = pJSONObject.getString("id");
			pFineartInfoDetail.title = pJSONObject.getString("title");
			pFineartInfoDetail.content = pJSONObject.getString("content");
			pFineartInfoDetail.prev_id = pJSONObject.getString("prev_id");
			pFineartInfoDetail.prev_title = pJSONObject.getString("prev_title");
			pFineartInfoDetail.next_id = pJSONObject.getString("next_id");
			pFineartInfoDetail.next_title = pJSONObject.getString("next_title");
			pFineartInfoDetail.order_id = pJSONObject.getString("order_id");
			pFineartInfoDetail.order_str = pJSONObject.getString("order_str");
			// Read last through OrderInfoUtility.Get_OrderInfo, so if "order_info" is absent,
			// every earlier field is already set.
			pFineartInfoDetail.order_info = OrderInfoUtility.Get_OrderInfo(pJSONObject.getJSONObject("order_info"));
		}
		catch (JSONException e) 
		{
			// No return in the catch; control falls through to the single return with the object
			// as it stands.
			e.printStackTrace();
		}
		return pFineartInfoDetail;
	}
}
