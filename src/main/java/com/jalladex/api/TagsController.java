/*
 * Fetches tags from the server's getTags action, sending filter, page, limit and the stored token,
 * and flattens the reply into maps keyed "id" and "name". The reply must be a top-level JSON array
 * whose elements each hold a Tag object. A JSONException stops parsing and returns the rows
 * already built.
 */
package com.jalladex.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class TagsController {
	
	public static Context  mContext; 
	private static String m_Controller = "tags";
	
	/**
	 * Unlike StuffsController, this request appends only the token, not app_name or user_id.
	 */
	public static List<HashMap<String, String>> _getTags(String filter,String page,String limit){

		SharedPreferencesUtility.mContext = mContext;
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("filter", filter));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));

		try {

			JSONArray jsonArray = new JSONArray(BaseHttpPost.executePost(m_Controller, "getTags",params));
			if (jsonArray != null) {
				int len = jsonArray.length();

				String[] items = { "id","name" };

				for (int i = 0; i < len; i++) {

					HashMap<String, String> pHashMap = new HashMap<String, String>();

					for (int iItem = 0; iItem < items.length; iItem++) {
						pHashMap.put(items[iItem], jsonArray.getJSONObject(i).getJSONObject("Tag").getString(items[iItem]));
					}
					
					result.add(pHashMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
