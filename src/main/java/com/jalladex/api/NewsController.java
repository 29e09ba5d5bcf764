/*
 * Wraps the server's "news" controller with the same post-and-parse pattern. getList returns a
 * page of summaries and getInfo returns the detail of one item. Both send the token, app name and
 * user id stored in SharedPreferencesUtility, so mContext must be set first. MSG and code keep the
 * status of the last reply that parsed that far.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.NewsInfoDetail;
import com.jalladex.api.datastructure.NewsInfoSimple;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsController {
	public static Context mContext;
	
	private static String m_Controller = "news";
	 
	public static String MSG="default";
	public static int code = 0;
	
	/**
	 * tag_id, filter, order and dir are sent only when non-empty, while page and limit are always
	 * sent. Every argument must be non-null, because equals is called on the optional ones and the
	 * others go straight into the request. A parse error returns the summaries read before it, for
	 * example two items if the third lacks subtitle.
	 */
	public static List<NewsInfoSimple> getList(String tag_id,String filter, String page,String limit,String order,String dir) {
		SharedPreferencesUtility.mContext = mContext;
		List<NewsInfoSimple> pList_NewsInfoSimple = new ArrayList<NewsInfoSimple>();
		
		JSONObject pJSONObject;
		JSONArray pJSONArray;
		 //Fire Http Request
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 if(!tag_id.equals("")) params.add(new BasicNameValuePair("tag_id", tag_id));
		 if(!filter.equals("")) params.add(new BasicNameValuePair("filter", filter));
		 params.add(new BasicNameValuePair("page", page));
		 params.add(new BasicNameValuePair("limit", limit));
		 if(!order.equals("")) params.add(new BasicNameValuePair("order", order));
		 if(!dir.equals("")) params.add(new BasicNameValuePair("dir", dir));
		 
		 params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		 params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		 params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 
		 try{
			 pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"getList",params));
			 MSG = pJSONObject.getString("MSG");
			 code = pJSONObject.getInt("code");
			 pJSONArray = pJSONObject.getJSONArray("data");
			 
			 
			 for(int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				 NewsInfoSimple pNewsInfoSimple = new NewsInfoSimple();
				 pNewsInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				 pNewsInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				 pNewsInfoSimple.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				 pNewsInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");
				 pList_NewsInfoSimple.add(pNewsInfoSimple);
			 }
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
		 
		 return pList_NewsInfoSimple;
	}
	
	/**
	 * Returns null when the reply cannot be parsed or lacks MSG or code, because the detail object
	 * is created only after those reads. A field missing later returns the partly filled detail
	 * instead.
	 */
	public static NewsInfoDetail getInfo(String id) {
		SharedPreferencesUtility.mContext = mContext;
		
		JSONObject pJSONObject;
		NewsInfoDetail pNewsInfoDetail = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("id", id));
		
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try{
			pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"getInfo",params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray;
			
			pNewsInfoDetail = new NewsInfoDetail();
			
			pNewsInfoDetail.MSG = pJSONObject.getString("MSG");
			pNewsInfoDetail.code = pJSONObject.getString("code");
			
			pNewsInfoDetail.id = pJSONObject.getString("id");
			pNewsInfoDetail.title = pJSONObject.getString("title");
			pNewsInfoDetail.html = pJSONObject.getString("html");
			pNewsInfoDetail.read = pJSONObject.getString("read");
			pNewsInfoDetail.content = pJSONObject.getString("content");
			 
			 
			 // URLs and captions are kept in two parallel lists, so index i in images_url matches
			 // index i in images_text; a failure between the two adds can leave images_url one
			 // entry longer.
			 pNewsInfoDetail.images_url = new ArrayList<String>();
			 pNewsInfoDetail.images_text = new ArrayList<String>();
			 pJSONArray = pJSONObject.getJSONArray("images");
			 for(int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				 
				 pNewsInfoDetail.images_url.add(pJSONArray.getJSONObject(iIndex).getString("url"));
				 pNewsInfoDetail.images_text.add(pJSONArray.getJSONObject(iIndex).getString("text"));
			 }
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return pNewsInfoDetail;
	}
}
