/*
 * Wraps a remote "stores" API. Each public static method packs its arguments, plus the session
 * token, app name and user ID read from SharedPreferencesUtility, into name/value pairs. It posts
 * them through BaseHttpPost and maps the JSON reply onto list or detail objects from the
 * datastructure package. Callers must set mContext first, because every method copies it into
 * SharedPreferencesUtility.mContext before reading those session values. Once a reply parses, the
 * method overwrites the shared static MSG and code, and sometimes ERR_MSG, so callers should read
 * them right after the call they care about. JSON errors are printed and swallowed, so a caller
 * gets an empty, partly filled or null result instead of an exception.
 */
package com.jalladex.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.ExpertsInfoSimple;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.StoreComment;
import com.jalladex.api.datastructure.StoreCouponInfo;
import com.jalladex.api.datastructure.StoreFoodMapInfo;
import com.jalladex.api.datastructure.StoreImage;
import com.jalladex.api.datastructure.StoreMetaType;
import com.jalladex.api.datastructure.StoreUserComment;
import com.jalladex.api.datastructure.StoreWantedLog;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.jalladex.api.datastructure.StoresInfoLBS;
import com.jalladex.api.datastructure.StoresInfoSimple;
import com.jalladex.api.datastructure.msgContent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresController {
	/**
	 * Controller name passed as the first argument to every BaseHttpPost call in this class, so
	 * each endpoint name below is an action on this one controller.
	 */
	private static String m_Controller = "stores";
	/**
	 * Handed to SharedPreferencesUtility at the start of every method. setStoreImage and
	 * setStoreMeta also call getContentResolver on it when given a content URI, which throws
	 * NullPointerException if it was never set.
	 */
	public static Context mContext;
	/**
	 * Message text of the most recently parsed reply. It is one static field shared by every
	 * method and thread, so it reflects whichever call finished parsing last.
	 */
	public static String MSG = "default";
	/**
	 * Written only when a reply carries code -1, or in the exception path of the two like methods.
	 * Other calls leave the previous text in place, so it can be stale after a later successful
	 * call.
	 */
	public static String ERR_MSG = "default";
	/**
	 * Result code of the last parsed reply. getStore, getStoreComments and getCoupon reset it to
	 * -1 before posting, so for those calls a reply that fails to parse leaves -1 rather than an
	 * earlier call's value.
	 */
	public static int code = 0;
	
	/**
	 * Fetches the filter choices and turns each element of the reply's "filter" array into a map
	 * holding only the keys listed in items. A reply without that array throws, and the empty list
	 * is returned.
	 */
	public static List<HashMap<String, String>> getFilters() {
		// Keys copied from every filter element. Adding a key here makes every element require it,
		// because getString throws on an absent key.
		String[] items = {"id", "name"};
		
		SharedPreferencesUtility.mContext = mContext;
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getFilters", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("filter");
			if ( pJSONArray != null ) {
				int len = pJSONArray.length();
				for (int i=0;i<len;i++){
					HashMap<String, String> pHashMap = new HashMap<String, String>();
					for(int iItem=0 ; iItem<items.length ; iItem++) {
						// Example: the element {"id":"3","name":"Noodles","x":1} becomes the map
						// {id=3, name=Noodles}, and extra keys are dropped. If an element lacks a
						// key, the exception ends the loop and the maps built so far are returned.
						pHashMap.put(items[iItem], pJSONArray.getJSONObject(i).getString(items[iItem]));
					}
					result.add(pHashMap);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Pages through stores of one listing kind. strStoreType chooses both the endpoint and which
	 * fields are read from each record. The result holds one StoresInfoSimple per record, in reply
	 * order.
	 */
	public static List<StoresInfoSimple> getStores(String strStoreType, String tag_id, String filter, String area, String page, String limit, String latitude, String longitude, String order, String dir) {
		SharedPreferencesUtility.mContext = mContext;
		JSONObject pJSONObject = null;
		List<StoresInfoSimple> pList_StoresInfo = new ArrayList<StoresInfoSimple>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// An empty string means "no constraint" and leaves the parameter out of the request. These
		// arguments must not be null, since equals is called on each of them.
		if (!tag_id.equals("")) {
		    params.add(new BasicNameValuePair("tag_id", tag_id));
		}
		if (!filter.equals("")) {
		    params.add(new BasicNameValuePair("filter", filter));
		}
		if (!area.equals("")) {
		    params.add(new BasicNameValuePair("area", area));
		}
		// Unlike the optional filters, page and limit are always sent, even when empty.
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		// With GPS turned off in preferences, the caller's coordinates are ignored and "0","0" is
		// sent, so the server gets the same values whatever the caller passed.
		if ( SharedPreferencesUtility.getEnableGPS() ) {
			params.add(new BasicNameValuePair("latitude", latitude));
			params.add(new BasicNameValuePair("longitude", longitude));
		} else {
			params.add(new BasicNameValuePair("latitude", "0"));
			params.add(new BasicNameValuePair("longitude", "0"));
		}
		if (!order.equals("")) {
		    params.add(new BasicNameValuePair("order", order));
		}
		if (!dir.equals("")) {
		    params.add(new BasicNameValuePair("dir", dir));
		}
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try {
			// "store" posts to getStores, "store_promote" to getStores4, "store_foodprize" to
			// getStores3 and "store_night_market" to getStores2. Any other value posts nothing,
			// leaves MSG and code unchanged, and returns an empty list.
			if ( strStoreType.equals("store") ) {
				pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStores", params));
			} else if ( strStoreType.equals("store_promote") ) {
				pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStores4", params));
			} else if ( strStoreType.equals("store_foodprize") ) {
				pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStores3", params));
			} else if ( strStoreType.equals("store_night_market") ) {
				pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStores2", params));
			}
			if ( pJSONObject != null ) {
				MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				if ( code == -1 ) {
					ERR_MSG = pJSONObject.getString("ERR_MSG");
				}
				// The records arrive as object members keyed "0", "1", and so on, not as an array,
				// so the loop is driven by REC_COUNT. A non-numeric count throws
				// NumberFormatException, which the JSONException handler does not catch.
				int iREC_COUNT = Integer.parseInt( pJSONObject.getString("REC_COUNT") );

				for(int iIndex=0; iIndex<iREC_COUNT; iIndex++){
				    // Each numbered member wraps its fields in a "Store" object. A count larger
				    // than the number of members makes getJSONObject throw, ending the loop with
				    // the stores built so far.
				    JSONObject pJSONObject_StoresInfo = pJSONObject.getJSONObject( String.valueOf(iIndex) ).getJSONObject("Store");
				    
				    StoresInfoSimple pStoresInfo = new StoresInfoSimple();
				    // Only the plain "store" kind reads name, city, address, tel, description,
				    // coordinates and coupon fields. For the other kinds those fields stay at the
				    // defaults of StoresInfoSimple.
				    if ( strStoreType.equals("store") ) {
				    	pStoresInfo.name = pJSONObject_StoresInfo.getString("name");
						pStoresInfo.city = pJSONObject_StoresInfo.getString("city");
						pStoresInfo.address = pJSONObject_StoresInfo.getString("address");
						pStoresInfo.tel = pJSONObject_StoresInfo.getString("tel");
						pStoresInfo.description = pJSONObject_StoresInfo.getString("description");
						pStoresInfo.longitude = pJSONObject_StoresInfo.getString("longitude");
						pStoresInfo.latitude = pJSONObject_StoresInfo.getString("latitude");
						pStoresInfo.coupon = pJSONObject_StoresInfo.getString("coupon");
						pStoresInfo.coupon_info = pJSONObject_StoresInfo.getString("coupon_info");
				    }
				    pStoresInfo.id = pJSONObject_StoresInfo.getString("id");
				    pStoresInfo.image = pJSONObject_StoresInfo.getString("image");
				    pStoresInfo.scores = pJSONObject_StoresInfo.getString("scores");
				    pStoresInfo.line1 = pJSONObject_StoresInfo.getString("line1");
				    pStoresInfo.line2 = pJSONObject_StoresInfo.getString("line2");
				    pStoresInfo.line3 = pJSONObject_StoresInfo.getString("line3");
				    // Normalises distance to at most one decimal. A single-character value gets
				    // ".0" appended, so "3" becomes "3.0". Anything longer is parsed as a float
				    // and formatted with "#.#", so "2.46" becomes "2.5" and "12" stays "12". A
				    // non-numeric value throws NumberFormatException past the JSON handler.
				    String distance = pJSONObject_StoresInfo.getString("distance");
				    if ( distance.length() == 1 ) {
				    	distance = distance + ".0";
				    } else {
					    Float fdistance = Float.valueOf(distance);
					    DecimalFormat pDecimalFormat = new DecimalFormat("#.#");
					    distance = pDecimalFormat.format(fdistance);
				    }
				    pStoresInfo.distance = distance;
					// Only the exact text "1" marks a store as top. "0", "true" or anything else
					// gives false.
					if ( pJSONObject_StoresInfo.getString("top").equals("1") ) {
					    pStoresInfo.top = true;
					} else {
						pStoresInfo.top = false;
					}
					// sf is read for every kind and passed back in getStore's request for the
					// store's detail.
					pStoresInfo.sf = pJSONObject_StoresInfo.getString("sf");
					
				    pList_StoresInfo.add(pStoresInfo);
				}
				return pList_StoresInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StoresInfo;
	}
	
	/**
	 * Same request building as getStores, but it always posts to getSpecialStores. It reads the
	 * full field set for every record, taking coupon_info but neither coupon nor sf.
	 */
	public static List<StoresInfoSimple> getSpecialStores(String tag_id, String filter, String area, String page, String limit, String latitude, String longitude, String order, String dir) {
		SharedPreferencesUtility.mContext = mContext;
		List<StoresInfoSimple> pList_StoresInfo = new ArrayList<StoresInfoSimple>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!tag_id.equals("")) {
		    params.add(new BasicNameValuePair("tag_id", tag_id));
		}
		if (!filter.equals("")) {
		    params.add(new BasicNameValuePair("filter", filter));
		}
		if (!area.equals("")) {
		    params.add(new BasicNameValuePair("area", area));
		}
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		// As in getStores, the caller's coordinates are replaced by "0","0" when GPS is off in
		// preferences.
		if ( SharedPreferencesUtility.getEnableGPS() ) {
			params.add(new BasicNameValuePair("latitude", latitude));
			params.add(new BasicNameValuePair("longitude", longitude));
		} else {
			params.add(new BasicNameValuePair("latitude", "0"));
			params.add(new BasicNameValuePair("longitude", "0"));
		}
		if (!order.equals("")) {
		    params.add(new BasicNameValuePair("order", order));
		}
		if (!dir.equals("")) {
		    params.add(new BasicNameValuePair("dir", dir));
		}
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getSpecialStores", params));
			if ( pJSONObject != null ) {
				// There is no code -1 check here, so ERR_MSG keeps whatever an earlier call left
				// in it.
				MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				// Records are keyed by index under a string count, as in getStores. A bad count
				// escapes as NumberFormatException, and a short reply ends the loop early.
				int iREC_COUNT = Integer.parseInt( pJSONObject.getString("REC_COUNT") );

				for(int iIndex=0; iIndex<iREC_COUNT; iIndex++){
				    JSONObject pJSONObject_StoresInfo = pJSONObject.getJSONObject( String.valueOf(iIndex) ).getJSONObject("Store");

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
				    // Same distance rule as getStores: "7" becomes "7.0", "1.25" becomes "1.2"
				    // under DecimalFormat's default half-even rounding, and "10" stays "10".
				    String distance = pJSONObject_StoresInfo.getString("distance");
				    if ( distance.length() == 1 ) {
				    	distance = distance + ".0";
				    } else {
					    Float fdistance = Float.valueOf(distance);
					    DecimalFormat pDecimalFormat = new DecimalFormat("#.#");
					    distance = pDecimalFormat.format(fdistance);
				    }
				    pStoresInfo.distance = distance;
					if ( pJSONObject_StoresInfo.getString("top").equals("1") ) {
					    pStoresInfo.top = true;
					} else {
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
	
	/**
	 * Loads one store's detail, sending sf with the id. The returned StoresInfoDetail carries its
	 * own copy of code and MSG, and the static fields are updated as well. Reading the detail
	 * fields stops at the first absent key.
	 */
	public static StoresInfoDetail getStore (String id, String sf, String latitude, String longitude) {
		SharedPreferencesUtility.mContext = mContext;
		
		StoresInfoDetail pStoresInfoDetail = new StoresInfoDetail();
		StoresInfoLBS pStoresInfoLBS = new StoresInfoLBS();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("sf", sf));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		// Preset so that a reply which cannot be parsed leaves code at -1.
		code = -1;
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStore", params));
			
			if ( pJSONObject != null ) {
				// The detail object stores code as a string, for example 1 becomes "1", while the
				// static field keeps the int.
				pStoresInfoDetail.code = String.valueOf(pJSONObject.getInt("code"));
				pStoresInfoDetail.MSG = pJSONObject.getString("MSG");
				MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				if ( code == -1 ) {
					ERR_MSG = pJSONObject.getString("ERR_MSG");
				}
				// These reads come after the code check. A reply that lacks any of these keys
				// throws at that key, and the detail is returned with only the fields read before
				// it.
				pStoresInfoDetail.id = pJSONObject.getString("id");
				pStoresInfoDetail.name = pJSONObject.getString("name");
				pStoresInfoDetail.image = pJSONObject.getString("image");
				pStoresInfoDetail.scores = pJSONObject.getString("scores");
				pStoresInfoDetail.address = pJSONObject.getString("address");
				pStoresInfoDetail.tel = pJSONObject.getString("tel");
				pStoresInfoDetail.description = pJSONObject.getString("description");
				pStoresInfoDetail.longitude = pJSONObject.getString("longitude");
				pStoresInfoDetail.latitude = pJSONObject.getString("latitude");
				pStoresInfoDetail.coupon_info = pJSONObject.getString("coupon_info");
				pStoresInfoDetail.favorited = pJSONObject.getString("favorited");
				pStoresInfoDetail.line1 = pJSONObject.getString("line1");
				pStoresInfoDetail.line2 = pJSONObject.getString("line2");
				pStoresInfoDetail.line3 = pJSONObject.getString("line3");
				pStoresInfoDetail.coupon = pJSONObject.getString("coupon");
				pStoresInfoDetail.image_cover = pJSONObject.getString("image_cover");

				// The list is created right before "lbs" is read. A missing array therefore
				// returns the detail with an empty, non-null list.
				pStoresInfoDetail.list_StoresInfoLBS = new ArrayList<StoresInfoLBS>();
				JSONArray pJSONArray = pJSONObject.getJSONArray("lbs");
				for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
					// A fresh StoresInfoLBS is made for each entry so the list holds distinct
					// objects. Reusing one instance would make every element show the last entry.
					pStoresInfoLBS = new StoresInfoLBS();
					pStoresInfoLBS.content = pJSONArray.getJSONObject(iIndex).getString("content");
					pStoresInfoLBS.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
					pStoresInfoLBS.expire = pJSONArray.getJSONObject(iIndex).getString("expire");
					pStoresInfoDetail.list_StoresInfoLBS.add(pStoresInfoLBS); //put the LBS to a list
				}
				
				return pStoresInfoDetail;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pStoresInfoDetail;
	}
	/**
	 * Overload without sf. It builds the same request minus that parameter and parses the reply
	 * exactly as the four-argument version does.
	 */
	public static StoresInfoDetail getStore (String id, String latitude, String longitude) {
		SharedPreferencesUtility.mContext = mContext;
		StoresInfoDetail pStoresInfoDetail = new StoresInfoDetail();
		StoresInfoLBS pStoresInfoLBS = new StoresInfoLBS();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		code = -1;
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStore", params));
			if ( pJSONObject != null ) {
				pStoresInfoDetail.code = String.valueOf(pJSONObject.getInt("code"));
				pStoresInfoDetail.MSG = pJSONObject.getString("MSG");
				MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				if ( code == -1 ) {
					ERR_MSG = pJSONObject.getString("ERR_MSG");
				}
				pStoresInfoDetail.id = pJSONObject.getString("id");
				pStoresInfoDetail.name = pJSONObject.getString("name");
				pStoresInfoDetail.image = pJSONObject.getString("image");
				pStoresInfoDetail.scores = pJSONObject.getString("scores");
				pStoresInfoDetail.address = pJSONObject.getString("address");
				pStoresInfoDetail.tel = pJSONObject.getString("tel");
				pStoresInfoDetail.description = pJSONObject.getString("description");
				pStoresInfoDetail.longitude = pJSONObject.getString("longitude");
				pStoresInfoDetail.latitude = pJSONObject.getString("latitude");
				pStoresInfoDetail.coupon_info = pJSONObject.getString("coupon_info");
				pStoresInfoDetail.favorited = pJSONObject.getString("favorited");
				pStoresInfoDetail.line1 = pJSONObject.getString("line1");
				pStoresInfoDetail.line2 = pJSONObject.getString("line2");
				pStoresInfoDetail.line3 = pJSONObject.getString("line3");
				pStoresInfoDetail.coupon = pJSONObject.getString("coupon");
				pStoresInfoDetail.image_cover = pJSONObject.getString("image_cover");

				pStoresInfoDetail.list_StoresInfoLBS = new ArrayList<StoresInfoLBS>();
				JSONArray pJSONArray = pJSONObject.getJSONArray("lbs");
				for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
					pStoresInfoLBS = new StoresInfoLBS();
					pStoresInfoLBS.content = pJSONArray.getJSONObject(iIndex).getString("content");
					pStoresInfoLBS.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
					pStoresInfoLBS.expire = pJSONArray.getJSONObject(iIndex).getString("expire");
					pStoresInfoDetail.list_StoresInfoLBS.add(pStoresInfoLBS); //put the LBS to a list
				}

				return pStoresInfoDetail;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pStoresInfoDetail;
	}
	
	/**
	 * Turns a reply's code and MSG into a msgContent. Only code 1 sets bSuccess to true; 0 and
	 * every other value set it to false. If either key is missing, the exception is printed and
	 * the partly filled object is returned.
	 */
	private static msgContent getJsonMsg(JSONObject pJSONObject) {
		msgContent pmsgContent = new msgContent();
		try {
			pmsgContent.code = pJSONObject.getInt("code");
			pmsgContent.MSG = pJSONObject.getString("MSG");
			if ( pmsgContent.code == 1 ) {
				pmsgContent.bSuccess = true;
			} else if ( pmsgContent.code == 0 ) {
				pmsgContent.bSuccess = false;
			} else {
				pmsgContent.bSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pmsgContent;
	}

	/**
	 * Fetches one page of comments for a store. Each element of the reply's "data" array becomes a
	 * StoreComment with six string fields.
	 */
	public static List<StoreComment> getStoreComments(String store_id, String page, String limit) {
		SharedPreferencesUtility.mContext = mContext;
		List<StoreComment> pList_StoreComment = new ArrayList<StoreComment>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("store_id", store_id));
		params.add(new BasicNameValuePair("page", page));	     
		params.add(new BasicNameValuePair("limit", limit));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		// Reset so that a reply that fails to parse leaves code at -1 instead of an earlier call's
		// value.
		code = -1;
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStoreComments", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			// An element missing any of the six keys throws, and the comments collected before it
			// are returned.
			for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				StoreComment pStoreComment = new StoreComment();
				pStoreComment.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pStoreComment.name = pJSONArray.getJSONObject(iIndex).getString("name");
				pStoreComment.time = pJSONArray.getJSONObject(iIndex).getString("time");
				pStoreComment.image = pJSONArray.getJSONObject(iIndex).getString("image");
				pStoreComment.content = pJSONArray.getJSONObject(iIndex).getString("content");
				pStoreComment.score = pJSONArray.getJSONObject(iIndex).getString("score");
				pList_StoreComment.add(pStoreComment);
			}
			return pList_StoreComment;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StoreComment;
	}
	
	/**
	 * Posts a rating and comment for a store. It returns true only when the reply's code is 1.
	 */
	public static boolean setStoreComment(String store_id, int rating, String comment) {
		SharedPreferencesUtility.mContext = mContext;
		msgContent pmsgContent = new msgContent();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     
		params.add(new BasicNameValuePair("store_id", store_id));
		// The int rating is sent as its decimal text; for example, 4 becomes "4".
		params.add(new BasicNameValuePair("rating", String.valueOf(rating)));
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "setStoreComment", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			// getJsonMsg reads code and MSG again from the same object to decide success. If
			// reading them above throws, it is skipped, and the fresh msgContent made at the start
			// decides the result.
			pmsgContent = getJsonMsg(pJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (pmsgContent.bSuccess);
	}
	
	/**
	 * Lists a store's images. Each "data" element gives a thumbnail, an original image, a
	 * description and refs.
	 */
	public static List<StoreImage> getStoreImages(String store_id) {
		SharedPreferencesUtility.mContext = mContext;
		List<StoreImage> pList_StoreImage = new ArrayList<StoreImage>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     
		params.add(new BasicNameValuePair("store_id", store_id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getStoreImages", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				StoreImage pStoreImage = new StoreImage();
				pStoreImage.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pStoreImage.image_thumb = pJSONArray.getJSONObject(iIndex).getString("image_thumb");
				pStoreImage.image_org = pJSONArray.getJSONObject(iIndex).getString("image_org");
				pStoreImage.description = pJSONArray.getJSONObject(iIndex).getString("description");
				pStoreImage.refs = pJSONArray.getJSONObject(iIndex).getString("refs");
				pList_StoreImage.add(pStoreImage);
			}
			return pList_StoreImage;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StoreImage;
	}

	/**
	 * Uploads a photo for a store through a multipart post. It returns true only when the reply's
	 * code is 1.
	 */
	public static boolean setStoreImage(String store_id, String description, Uri file, String fb_id) {
		SharedPreferencesUtility.mContext = mContext;
		msgContent pmsgContent = new msgContent();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     
		params.add(new BasicNameValuePair("store_id", store_id));
		params.add(new BasicNameValuePair("description", description));
		
		if ( !file.toString().contains("file://") ) {
			params.add(new BasicNameValuePair("file", getFilePathFromContentUri(file, mContext.getContentResolver()) ));
		} else {
			params.add(new BasicNameValuePair("file", file.getPath()));
		}
		// fb_id is sent only when non-empty, and it must not be null because equals is called on
		// it.
		if (!fb_id.equals("")) {
		    params.add(new BasicNameValuePair("fb_id", fb_id));
		}
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try {
			// executeMultiPost is used here instead of executePost, and the resolved file path
			// travels as one of the request's parameters.
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executeMultiPost(m_Controller, "setStoreImage", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			pmsgContent = getJsonMsg(pJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return (pmsgContent.bSuccess);
	}
	
	/**
	 * This resolves a content URI to the value of its MediaStore.Images.Media.DATA column, taken
	 * from the first row the query returns; null when there is no cursor, row or column.
	 */
	private static String getFilePathFromContentUri(Uri selectedImageUri,
	        ContentResolver contentResolver) {
	    String filePath;
	    String[] filePathColumn = {MediaStore.Images.Media.DATA};


	    // The projection asks only for the DATA column, so the cursor has at most that one column.
	    Cursor cursor = contentResolver.query(selectedImageUri, filePathColumn, null, null, null);
	    if (cursor == null) return null;
	    try {
	        // When the query returns no rows, null is returned. The finally block still closes the
	        // cursor on this early return.
	        if (!cursor.moveToFirst()) return null;

	        // getColumnIndex returns -1 when the column is absent from the cursor, which yields
	        // null instead of an exception.
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
	    } finally {
	        cursor.close();
	    }
	    return filePath;
	}
	
	//reportStoreImage
	public static boolean reportStoreImage(String store_id, String image_id, String description) {
		// Reports one image of a store with the given description. It returns true only when the
		// reply's code is 1.
		SharedPreferencesUtility.mContext = mContext;
		msgContent pmsgContent = new msgContent();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     
		params.add(new BasicNameValuePair("store_id", store_id));
		params.add(new BasicNameValuePair("image_id", image_id));
		params.add(new BasicNameValuePair("description", description));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "reportStoreImage", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			pmsgContent = getJsonMsg(pJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (pmsgContent.bSuccess);
	}

	/**
	 * Overload with no file. Passing null makes the request go out as a plain post.
	 */
	public static boolean setStoreMeta(String store_id, String type, String memo, String store, String tel, String address) {
		return setStoreMeta(store_id, type, memo, store, tel, address, null);
	}
	
	/**
	 * Submits metadata of the given type for a store. It returns true only when the reply's code
	 * is 1.
	 */
	public static boolean setStoreMeta(String store_id, String type, String memo, String store, String tel, String address, Uri file) {
		SharedPreferencesUtility.mContext = mContext;
		msgContent pmsgContent = new msgContent();
		JSONObject pJSONObject;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     
		params.add(new BasicNameValuePair("store_id", store_id));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("memo", memo));
		// Only the New_Store type sends store, tel, address and an optional file. Every other type
		// sends just store_id, type and memo, whatever the other arguments hold. type must not be
		// null.
		if ( type.equals(StoreMetaType.New_Store) ) {
			params.add(new BasicNameValuePair("store", store));
			params.add(new BasicNameValuePair("tel", tel));
			params.add(new BasicNameValuePair("address", address));
			
			if ( file != null ) {
				// The URI handling matches setStoreImage: non-file URIs are resolved through the
				// content resolver, and file URIs send their path.
				if ( !file.toString().contains("file://") ) {
					params.add(new BasicNameValuePair("file", getFilePathFromContentUri(file, mContext.getContentResolver()) ));
				} else {
					params.add(new BasicNameValuePair("file", file.getPath()));
				}
			}
		}

		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			// The multipart post is chosen only by file being non-null, regardless of type.
			if ( file != null ) {
				pJSONObject = new JSONObject(BaseHttpPost.executeMultiPost(m_Controller, "setStoreMeta", params));
			} else {
				pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "setStoreMeta", params));
			}
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if ( code == -1 ) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}
			pmsgContent = getJsonMsg(pJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (pmsgContent.bSuccess);
	}

	/**
	 * Fetches the current user's wanted-store log using only the session parameters. Each "data"
	 * element yields line1, line2 and status.
	 */
	public static List<StoreWantedLog> getWantedLogs() {
		SharedPreferencesUtility.mContext = mContext;
		List<StoreWantedLog> pList_StoreWantedLog = new ArrayList<StoreWantedLog>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getWantedLogs", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				StoreWantedLog pStoreWantedLog = new StoreWantedLog();
				pStoreWantedLog.line1 = pJSONArray.getJSONObject(iIndex).getString("line1");
				pStoreWantedLog.line2 = pJSONArray.getJSONObject(iIndex).getString("line2");
				pStoreWantedLog.status = pJSONArray.getJSONObject(iIndex).getString("status");
				pList_StoreWantedLog.add(pStoreWantedLog);
			}
			return pList_StoreWantedLog;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StoreWantedLog;
	}

	/**
	 * Pages through store images with the same optional tag, filter and area parameters as the
	 * store lists, but without coordinates or ordering.
	 */
	public static List<StoreFoodMapInfo> getImages(String tag_id, String filter, String area, String page, String limit) {
		SharedPreferencesUtility.mContext = mContext;
		List<StoreFoodMapInfo> pList_StoreFoodMapInfo = new ArrayList<StoreFoodMapInfo>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (!tag_id.equals("")) {
		    params.add(new BasicNameValuePair("tag_id", tag_id));
		}
		if (!filter.equals("")) {
		    params.add(new BasicNameValuePair("filter", filter));
		}
		if (!area.equals("")) {
		    params.add(new BasicNameValuePair("area", area));
		}
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getImages", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				StoreFoodMapInfo pStoreFoodMapInfo = new StoreFoodMapInfo();
				pStoreFoodMapInfo.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pStoreFoodMapInfo.sf = pJSONArray.getJSONObject(iIndex).getString("sf");
				pStoreFoodMapInfo.store_id = pJSONArray.getJSONObject(iIndex).getString("store_id");
				pStoreFoodMapInfo.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pStoreFoodMapInfo.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				pStoreFoodMapInfo.image = pJSONArray.getJSONObject(iIndex).getString("image");
				// like is true only for the exact text "1". Any other value, including "true",
				// gives false.
				if ( pJSONArray.getJSONObject(iIndex).getString("like").equals("1") ) {
					pStoreFoodMapInfo.like = true;
				} else {
					pStoreFoodMapInfo.like = false;
				}
				pList_StoreFoodMapInfo.add(pStoreFoodMapInfo);
			}
			return pList_StoreFoodMapInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StoreFoodMapInfo;
	}

	/**
	 * Pages through user comments, optionally filtered. ERR_MSG is filled when the reply's code is
	 * -1.
	 */
	public static List<StoreUserComment> getComments(String filter, String page, String limit) {
		SharedPreferencesUtility.mContext = mContext;
		List<StoreUserComment> pList_StoreUserComment = new ArrayList<StoreUserComment>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (!filter.equals("")) {
		    params.add(new BasicNameValuePair("filter", filter));
		}
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getComments", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if ( code == -1 ) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				StoreUserComment pStoreUserComment = new StoreUserComment();
				pStoreUserComment.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pStoreUserComment.store_id = pJSONArray.getJSONObject(iIndex).getString("store_id");
				pStoreUserComment.sf = pJSONArray.getJSONObject(iIndex).getString("sf");
				pStoreUserComment.image = pJSONArray.getJSONObject(iIndex).getString("image");
				pStoreUserComment.score = pJSONArray.getJSONObject(iIndex).getString("score");
				pStoreUserComment.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pStoreUserComment.content = pJSONArray.getJSONObject(iIndex).getString("content");
				// Here like is read with getInt and kept as a number. A non-numeric value throws
				// and ends the loop with the comments built so far.
				pStoreUserComment.like = pJSONArray.getJSONObject(iIndex).getInt("like");
				pList_StoreUserComment.add(pStoreUserComment);
			}
			return pList_StoreUserComment;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StoreUserComment;
	}
	//(社群)評論點讚
	public static void setCommentLike(String id) {
		// Sends a like for the comment with this id. There is no return value; the outcome is
		// reported only through the static code, MSG and ERR_MSG.
		SharedPreferencesUtility.mContext = mContext;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "setCommentLike", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if ( code == -1 ) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}
		} catch (JSONException e) {
			// A reply that cannot be parsed sets code to -1 and ERR_MSG to "Exception", so callers
			// can detect the failure from the static fields alone.
			code = -1;
			ERR_MSG = "Exception";
			e.printStackTrace();
		}
	}
	//(社群)圖片點讚
	public static void setImageLike(String id) {
		// Sends a like for the image with this id. It reports through the static fields the same
		// way setCommentLike does, including the -1 and "Exception" values on a parse failure.
		SharedPreferencesUtility.mContext = mContext;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "setImageLike", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if ( code == -1 ) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}
		} catch (JSONException e) {
			code = -1;
			ERR_MSG = "Exception";
			e.printStackTrace();
		}
	}

	/**
	 * Pages through coupons with optional tag, filter and area. Each "data" element yields nine
	 * string fields, including store_id and sf.
	 */
	public static List<StoreCouponInfo> getCoupons(String tag_id, String filter, String area, String page, String limit) {
		SharedPreferencesUtility.mContext = mContext;
		List<StoreCouponInfo> pList_StoreCouponInfo = new ArrayList<StoreCouponInfo>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!tag_id.equals("")) {
		    params.add(new BasicNameValuePair("tag_id", tag_id));
		}
		if (!filter.equals("")) {
		    params.add(new BasicNameValuePair("filter", filter));
		}
		if (!area.equals("")) {
		    params.add(new BasicNameValuePair("area", area));
		}
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("limit", limit));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getCoupons", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				StoreCouponInfo pStoreCouponInfo = new StoreCouponInfo();
				pStoreCouponInfo.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pStoreCouponInfo.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pStoreCouponInfo.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				pStoreCouponInfo.price = pJSONArray.getJSONObject(iIndex).getString("price");
				pStoreCouponInfo.image = pJSONArray.getJSONObject(iIndex).getString("image");
				pStoreCouponInfo.close_time = pJSONArray.getJSONObject(iIndex).getString("close_time");
				pStoreCouponInfo.mode = pJSONArray.getJSONObject(iIndex).getString("mode");
				pStoreCouponInfo.store_id = pJSONArray.getJSONObject(iIndex).getString("store_id");
				pStoreCouponInfo.sf = pJSONArray.getJSONObject(iIndex).getString("sf");
				
				pList_StoreCouponInfo.add(pStoreCouponInfo);
			}
			return pList_StoreCouponInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_StoreCouponInfo;
	}

	/**
	 * Loads one coupon's detail. It returns null when the reply cannot be parsed or lacks MSG or
	 * code, since the object is created only after those succeed. A later missing key returns the
	 * object partly filled.
	 */
	public static GrouponsInfoDetail getCoupon(String id) {
		SharedPreferencesUtility.mContext = mContext;
		GrouponsInfoDetail pGrouponsInfoDetail = null; 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("id", id));
		// "debug" is sent with an empty value on every request.
		params.add(new BasicNameValuePair("debug", ""));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		// Preset so that code is -1 when the reply does not parse.
		code = -1;
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getCoupon", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
		    
			pGrouponsInfoDetail = new GrouponsInfoDetail();
			
			pGrouponsInfoDetail.MSG = pJSONObject.getString("MSG");
			// The object keeps code as the reply's string form, while the static code field holds
			// the int.
			pGrouponsInfoDetail.code = pJSONObject.getString("code");
			pGrouponsInfoDetail.id = pJSONObject.getString("id");
			pGrouponsInfoDetail.title = pJSONObject.getString("title");
			pGrouponsInfoDetail.subtitle = pJSONObject.getString("subtitle");
			pGrouponsInfoDetail.type = pJSONObject.getString("type");
			pGrouponsInfoDetail.type_str = pJSONObject.getString("type_str");
			pGrouponsInfoDetail.content = pJSONObject.getString("content");
			pGrouponsInfoDetail.price1 = pJSONObject.getString("price1");
			pGrouponsInfoDetail.price2 = pJSONObject.getString("price2");
			// Both lists are created empty before any key that might be absent is read. A partly
			// filled result therefore still has non-null image lists.
			pGrouponsInfoDetail.images_url = new ArrayList<String>();
			pGrouponsInfoDetail.images_text = new ArrayList<String>();
			pGrouponsInfoDetail.html = pJSONObject.getString("html");
			pGrouponsInfoDetail.order_id = pJSONObject.getString("order_id");
			pGrouponsInfoDetail.order_str = pJSONObject.getString("order_str");
			// The nested order_info object is converted by OrderInfoUtility.Get_OrderInfo. A
			// missing object throws here, before the image loop, so both image lists stay empty.
			pGrouponsInfoDetail.order_info = OrderInfoUtility.Get_OrderInfo(pJSONObject.getJSONObject("order_info"));
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("images");
			// The two lists are filled in step, so index i in images_url and index i in
			// images_text describe the same image. Example: two entries give two URLs and two
			// captions in matching order.
			for (int iIndex=0; iIndex < pJSONArray.length(); iIndex++){
				pGrouponsInfoDetail.images_url.add( pJSONArray.getJSONObject(iIndex).getString("url") );
				pGrouponsInfoDetail.images_text.add( pJSONArray.getJSONObject(iIndex).getString("text") );
			}
			return pGrouponsInfoDetail;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pGrouponsInfoDetail;
	}
	
	/**
	 * Pages through recommendations. It takes optional tag, filter, order and direction but no
	 * area or coordinates, and each "data" element yields id, title, subtitle and image.
	 */
	public static List<ExpertsInfoSimple> getRecommends(String tag_id, String filter, String page, String limit, String order, String dir) {
		SharedPreferencesUtility.mContext = mContext;
		List<ExpertsInfoSimple> pList_ExpertsInfoSimple = new ArrayList<ExpertsInfoSimple>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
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
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getRecommends", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			for (int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				ExpertsInfoSimple pExpertsInfoSimple = new ExpertsInfoSimple();
				pExpertsInfoSimple.id = pJSONArray.getJSONObject(iIndex).getString("id");
				pExpertsInfoSimple.title = pJSONArray.getJSONObject(iIndex).getString("title");
				pExpertsInfoSimple.subtitle = pJSONArray.getJSONObject(iIndex).getString("subtitle");
				pExpertsInfoSimple.image = pJSONArray.getJSONObject(iIndex).getString("image");
				
				pList_ExpertsInfoSimple.add(pExpertsInfoSimple);
			}
			return pList_ExpertsInfoSimple;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_ExpertsInfoSimple;
	}
	
	/**
	 * Loads one recommendation with links to its previous and next entries. Like getCoupon, it
	 * returns null when MSG or code cannot be read and a partly filled object when a later key is
	 * missing. code is not preset here, so a failed parse leaves the earlier value in place.
	 */
	public static ExpertsInfoDetail getRecommend(String id) {
		SharedPreferencesUtility.mContext = mContext;
		ExpertsInfoDetail pExpertsInfoDetail = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getRecommend", params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			
			pExpertsInfoDetail = new ExpertsInfoDetail();
			
			pExpertsInfoDetail.MSG = pJSONObject.getString("MSG");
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
			pExpertsInfoDetail.order_info = OrderInfoUtility.Get_OrderInfo(pJSONObject.getJSONObject("order_info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pExpertsInfoDetail;
	}
}
