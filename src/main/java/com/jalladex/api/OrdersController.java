/*
 * Submits an order form to the server's "orders" controller and returns the text the server asks
 * the app to display.
 */
package com.jalladex.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersController {
	public static Context mContext;
	
	private static String m_Controller = "orders";
	 
	public static String MSG="default";
	public static int code = 0;
	
	
	/**
	 * key and value are parallel lists, and value needs at least as many entries as key. Each pair
	 * is sent as cols[key]=value; for example, key "qty" with value "2" becomes cols[qty]=2.
	 */
	public static String setOrder(String id,List<String> key,List<String> value) {
		SharedPreferencesUtility.mContext = mContext;
		
		String display_msg = "";
		JSONObject pJSONObject;
		 //Fire Http Request
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("id", id));
		 
		 params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		 params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		 params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 for(int iIndex=0;iIndex<key.size();iIndex++)
			 params.add(new BasicNameValuePair("cols[" + key.get(iIndex) + "]", value.get(iIndex)));
		 
		 // Reset first, so a failed parse leaves "" and -1 instead of the previous call's status;
		 // display_msg likewise stays empty in that case.
		 MSG = "";
		 code = -1;
		 try{
			 pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"setOrder",params));
			 MSG = pJSONObject.getString("MSG");
			 code = pJSONObject.getInt("code");
			 
			 display_msg = pJSONObject.getString("display_msg");
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
		return display_msg;
	}
	
}
