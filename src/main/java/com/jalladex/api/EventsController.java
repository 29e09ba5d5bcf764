/*
 * Fetches event data from the remote "events" controller and turns the JSON replies into event
 * objects or id/name maps. Each method copies its own mContext into SharedPreferencesUtility and
 * builds form parameters that end with the stored token, app name and user id. It then posts them
 * through BaseHttpPost.executePost and parses the reply. Every call overwrites the shared static
 * MSG and code with that reply's status, so callers should read them right after the call that set
 * them. On a JSON failure the methods print the stack trace and return whatever they had built so
 * far.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.EventsInfoDetail;
import com.jalladex.api.datastructure.EventsInfoSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsController
{
	/**
	 * Must be set before any request, because each method hands it to SharedPreferencesUtility so
	 * the stored credentials can be read.
	 */
	public static Context mContext = null;
	private static String m_Controller = "events";
	
	/**
	 * Status text and code of the latest reply from any method in this class; both keep their
	 * earlier values when parsing fails before they are read.
	 */
	public static String MSG = "default";
	public static int code = 0;
	
	/**
	 * The search, keyword and area filters are sent only when non-empty and must be non-null,
	 * since equals is called on them; page and limit are always sent.
	 */
	public static List<EventsInfoSimple> getList(
			String search,
			String keyword,
			String area,
			String page,
			String limit)
	{
		// Must run before the credential getters below, which read through
		// SharedPreferencesUtility's context.
		SharedPreferencesUtility.mContext = EventsController.mContext;
		List<EventsInfoSimple> pList_EventsInfoSimple = new ArrayList<EventsInfoSimple>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(!search.equals("")) params.add(new BasicNameValuePair("search",search));
		if(!keyword.equals("")) params.add(new BasicNameValuePair("keyword",keyword));
		if(!area.equals("")) params.add(new BasicNameValuePair("area",area));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("limit",limit));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try
		{
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getList", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			// Each element of "data" becomes one EventsInfoSimple; if an element lacks a field,
			// the exception ends the loop and the elements before it are still returned.
			for( int iIndex = 0 ; iIndex < pJSONArray.length() ; iIndex++)
			{
				EventsInfoSimple pEventsInfoSimple = new EventsInfoSimple();
				pEventsInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pEventsInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pEventsInfoSimple.summary = pJSONArray.getJSONObject(iIndex).getString("summary");
				pEventsInfoSimple.kind = pJSONArray.getJSONObject(iIndex).getString("kind");
				pEventsInfoSimple.date = pJSONArray.getJSONObject(iIndex).getString("date");
				pList_EventsInfoSimple.add(pEventsInfoSimple);
				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return pList_EventsInfoSimple;
		}
		return pList_EventsInfoSimple;
	}
	
	public static EventsInfoDetail getInfo(
			String id)
	{
		SharedPreferencesUtility.mContext = EventsController.mContext;
		// Stays null when the reply fails to parse or lacks MSG or code, so callers must check for
		// null.
		EventsInfoDetail pEventsInfoDetail = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getInfo", params));
			MSG = pJSONObject.getString("MSG");
			// The static code is parsed as an int while the detail object keeps it as a string,
			// e.g. a reply code 1 gives code 1 here and "1" in pEventsInfoDetail.code.
			code = pJSONObject.getInt("code");
			// Created only after MSG and code parse, so a missing field after this point returns a
			// partly filled object rather than null.
			pEventsInfoDetail = new EventsInfoDetail();
			pEventsInfoDetail.MSG = pJSONObject.getString("MSG");
			pEventsInfoDetail.code = pJSONObject.getString("code");
			pEventsInfoDetail.id = pJSONObject.getString("id");
			pEventsInfoDetail.title = pJSONObject.getString("title");
			pEventsInfoDetail.content = pJSONObject.getString("content");
			pEventsInfoDetail.date = pJSONObject.getString("date");
			pEventsInfoDetail.address = pJSONObject.getString("address");
			pEventsInfoDetail.tel = pJSONObject.getString("tel");
			pEventsInfoDetail.end_time = pJSONObject.getString("end_time");
			pEventsInfoDetail.url = pJSONObject.getString("url");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return pEventsInfoDetail;
		}
		return pEventsInfoDetail;
	}
	
	public static List<HashMap<String, String>> getFilters()
	{
		// Keys copied from each filter entry, so the reply entry {"id":"3","name":"Jazz"} becomes
		// the map {id=3, name=Jazz}.
		String[] items = { "id" , "name" };
		SharedPreferencesUtility.mContext = EventsController.mContext;
		List<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try
		{
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getFilters", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("filter");
			if( pJSONArray == null ) return result;
			int len = pJSONArray.length();
			for( int i = 0 ; i < len ; i++ )
			{
				HashMap<String, String> pHashMap = new HashMap<String, String>();
				for( int iItem = 0 ; iItem < items.length ; iItem++)
					pHashMap.put( items[iItem], pJSONArray.getJSONObject(i).getString(items[iItem]) );				
				result.add(pHashMap);
			}
			
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			return result;
		}
		
		return result;	
	}
}
