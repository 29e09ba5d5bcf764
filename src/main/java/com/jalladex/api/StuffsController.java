/*
 * Sends the stuffs requests to the server through BaseHttpPost.executePost and turns each JSON
 * reply into data objects. Every public method first copies its mContext into
 * SharedPreferencesUtility, so the stored token, app name and user id can be read and appended to
 * the parameters. MSG and code are static and are overwritten by every reply that parses, so they
 * describe the most recent such reply across all methods. On JSONException nothing is thrown; each
 * method returns whatever it built before the failure.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.StuffComment;
import com.jalladex.api.datastructure.StuffsInfoDetail;
import com.jalladex.api.datastructure.StuffsInfoSimple;
import com.jalladex.api.datastructure.msgContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StuffsController {
	/**
	 * Must be set before any request, because each method copies it into SharedPreferencesUtility
	 * before reading the token.
	 */
	public static Context  mContext; 
	private static String m_Controller = "stuffs";
	
	/**
	 * These hold MSG and code from the latest reply; a reply that is not valid JSON leaves the
	 * previous values in place.
	 */
	public static String MSG = "default";
	public static int code = 0;
	
	
	/**
	 * All string arguments must be non-null, since the optional ones are tested with equals. Empty
	 * tag_id, filter, order and dir are left out of the request; page and limit are always sent.
	 */
	public static List<StuffsInfoSimple> getList(String tag_id,String filter,String page,String limit,
			String latitude,String longitude,String order,String dir){

		SharedPreferencesUtility.mContext = mContext;
		List<StuffsInfoSimple> pList_StuffsInfoSimple = new ArrayList<StuffsInfoSimple>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if ( tag_id.equals("") == false )		params.add(new BasicNameValuePair("tag_id", tag_id));
		if ( filter.equals("") == false )		params.add(new BasicNameValuePair("filter", filter));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		// Real coordinates are sent only when GPS is enabled in preferences, which defaults to
		// true when never set; otherwise both are sent as "0".
		if ( SharedPreferencesUtility.getEnableGPS( ))
		{
			params.add(new BasicNameValuePair("latitude", latitude));
			params.add(new BasicNameValuePair("longitude", longitude));
		}else
		{
			params.add(new BasicNameValuePair("latitude", "0"));
			params.add(new BasicNameValuePair("longitude", "0"));
		}
		if ( order.equals("") == false )		params.add(new BasicNameValuePair("order", order));
		if ( dir.equals("") == false )		params.add(new BasicNameValuePair("dir", dir));
		//必要參數
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		

		try {
			
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,
					"getList", params));
			
			// MSG and code are read before data, so they are updated even when the data array is
			// missing or malformed.
			MSG = pJSONObject.getString( "MSG" );
			code = pJSONObject.getInt( "code" );
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			// getString throws if any field is missing, which ends the loop; the catch then
			// returns the items already added. For example, you get 2 of 5 items if the third
			// lacks subtitle.
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) {
				
				StuffsInfoSimple pStuffsInfoSimple = new StuffsInfoSimple();
				pStuffsInfoSimple.id = pJSONArray.getJSONObject( iIndex ).getString("id");
				pStuffsInfoSimple.title = pJSONArray.getJSONObject( iIndex ).getString("title");
				pStuffsInfoSimple.subtitle = pJSONArray.getJSONObject( iIndex ).getString("subtitle");
				pStuffsInfoSimple.favorited = pJSONArray.getJSONObject( iIndex ).getString("favorited");
				pStuffsInfoSimple.image = pJSONArray.getJSONObject( iIndex ).getString("image");
				
				pList_StuffsInfoSimple.add( pStuffsInfoSimple);
			}
			
			return pList_StuffsInfoSimple;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StuffsInfoSimple;
	}
	
	/**
	 * Returns null if the reply is not valid JSON or lacks MSG or code. After those parse, a later
	 * exception leaves a partly filled StuffsInfoDetail, which is still returned.
	 */
	public static StuffsInfoDetail getInfo(String id){

		SharedPreferencesUtility.mContext = mContext;
		StuffsInfoDetail pStuffsInfoDetail = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("id", id));
		
		//必要參數
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		

		try {
			
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,
					"getInfo", params));
			
			MSG = pJSONObject.getString( "MSG" );
			code = pJSONObject.getInt( "code" );
					
			pStuffsInfoDetail = new StuffsInfoDetail();
			pStuffsInfoDetail.MSG = pJSONObject.getString("MSG");
			// code is kept here as a string, while the static field holds it as an int.
			pStuffsInfoDetail.code = pJSONObject.getString("code");
			
			pStuffsInfoDetail.id = pJSONObject.getString("id");
			pStuffsInfoDetail.title= pJSONObject.getString("title");
			pStuffsInfoDetail.subtitle= pJSONObject.getString("subtitle");
			pStuffsInfoDetail.description= pJSONObject.getString("description");
			pStuffsInfoDetail.favorited= pJSONObject.getString("favorited");
			pStuffsInfoDetail.forsale= pJSONObject.getString("forsale");
			pStuffsInfoDetail.price= pJSONObject.getString("price");
			pStuffsInfoDetail.images= new ArrayList<String>();
			pStuffsInfoDetail.comments= new ArrayList<StuffComment>();
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("images");
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) 
			{
				// Each element is stored as its toString text, whatever its JSON type.
				pStuffsInfoDetail.images.add( pJSONArray.opt( iIndex  ).toString() );
			}
			
			pJSONArray = pJSONObject.getJSONArray("comments");
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) 
			{
				StuffComment pStuffsComment = new StuffComment();
				pStuffsComment.id= pJSONArray.getJSONObject( iIndex  ).getString("id");
				pStuffsComment.name= pJSONArray.getJSONObject( iIndex  ).getString("name");
				pStuffsComment.image= pJSONArray.getJSONObject( iIndex  ).getString("image");
				pStuffsComment.content= pJSONArray.getJSONObject( iIndex  ).getString("content");
				pStuffsComment.time= pJSONArray.getJSONObject( iIndex  ).getString("time");
				
				pStuffsInfoDetail.comments.add (pStuffsComment)  ;
			}
			
			// These fields are read after the arrays, so a failure in images or comments leaves
			// order_id, order_str and order_info unset.
			pStuffsInfoDetail.order_id= pJSONObject.getString("order_id");
			pStuffsInfoDetail.order_str= pJSONObject.getString("order_str");
			
			// The nested order_info object is converted by OrderInfoUtility.Get_OrderInfo; if
			// order_info is missing, getJSONObject throws and the field stays unset.
			pStuffsInfoDetail.order_info = OrderInfoUtility.Get_OrderInfo( pJSONObject.getJSONObject("order_info") );
			return pStuffsInfoDetail;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pStuffsInfoDetail;
	}

	/**
	 * Fetches one page of comments for stuff_id. Fields are read per item as in getList, so a
	 * missing field returns the comments parsed so far.
	 */
	public static List<StuffComment> getComments(String stuff_id,String page,String limit){

		SharedPreferencesUtility.mContext = mContext;
		List<StuffComment> pList_StuffComment = new ArrayList<StuffComment>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("stuff_id", stuff_id));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		
		//必要參數
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		

		try {
			
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,
					"getComments", params));
			
			MSG =  pJSONObject.getString( "MSG" );
			code = pJSONObject.getInt( "code" );
					
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) 
			{
				
				
				
				StuffComment pStuffComment = new StuffComment();
				pStuffComment.id = pJSONArray.getJSONObject( iIndex ).getString("id");
				pStuffComment.name = pJSONArray.getJSONObject( iIndex ).getString("name");
				pStuffComment.time = pJSONArray.getJSONObject( iIndex ).getString("time");
				pStuffComment.image = pJSONArray.getJSONObject( iIndex ).getString("image");
				pStuffComment.content = pJSONArray.getJSONObject( iIndex ).getString("content");
				
				pList_StuffComment.add( pStuffComment);
			}
			
			return pList_StuffComment;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StuffComment;

	}
	
	/**
	 * Returns true only when the reply parses and its code is 1. If the reply is not valid JSON,
	 * the result is bSuccess of a fresh msgContent.
	 */
	public static boolean setComment(String stuff_id,String comment){

		SharedPreferencesUtility.mContext = mContext;
		msgContent pmsgContent = new msgContent();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("stuff_id", stuff_id));
		params.add(new BasicNameValuePair("comment", comment));

		//必要參數
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		

		try {
			
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,
					"setComment", params));
			
			MSG = pJSONObject.getString( "MSG" );
			code = pJSONObject.getInt( "code" );
			
			pmsgContent = getJsonMsg( pJSONObject );
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pmsgContent.bSuccess;
	}
	/**
	 * Maps code 1 to success and every other code, including 0, to failure. Its own JSONException
	 * is caught, and it returns whatever fields were set.
	 */
	private static msgContent getJsonMsg( JSONObject pJSONObject )
	{

		msgContent pmsgContent = new msgContent();
		try {
			
			pmsgContent.code = pJSONObject.getInt("code");
			pmsgContent.MSG = pJSONObject.getString("MSG");
			
			if ( pmsgContent.code == 1 )
			{
				pmsgContent.bSuccess = true;
			}else if ( pmsgContent.code == 0 )
			{
				pmsgContent.bSuccess = false;
			}else
			{
				pmsgContent.bSuccess = false;//error
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return pmsgContent;
	}
	
}
