/*
 * Sends member requests to the server's "members" controller and turns the JSON replies into
 * result objects. Each public method first passes the static mContext to SharedPreferencesUtility
 * (and to DeviceUtility in the link methods), builds a parameter list, adds the stored token, app
 * name and user id, and posts it through BaseHttpPost under its own action name. The favorite and
 * meta methods return parsed objects, or null if the request fails. The three link methods return
 * display text and also write their outcome into the static code, MSG and mode fields, which
 * callers read after the call.
 */
package com.jalladex.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalladex.api.datastructure.FavortiesInfo;
import com.jalladex.api.datastructure.SetMemberType;
import com.jalladex.api.datastructure.msgContent;
import com.jalladex.api.datastructure.msgContentImage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberController
{
	/**
	 * Shared by every method; setMemberMeta also asks it for the ContentResolver that turns a
	 * content URI into a file path.
	 */
	public static Context mContext;
	/**
	 * Controller name given to every BaseHttpPost call in this class.
	 */
	static String m_Controller="members";
	
	
	
	
	/**
	 * Returns null when the post, the JSON constructor or a non-numeric "code" throws, because all
	 * of these land in the catch below. A reply that parses but lacks "MSG" still yields an
	 * object, since getJsonMsg catches its own JSONException.
	 */
	public static msgContentImage setMemberMeta(int type ,String value , Uri file)
	{
		SharedPreferencesUtility.mContext=mContext;
		JSONObject pJSONObject = null;
        msgContentImage pmsgContentImage = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type",String.valueOf(type)));
		params.add(new BasicNameValuePair("value",value));
		if(type==SetMemberType.iPhoto)
		{
			// content:// URIs are resolved to a file path on disk
			if(!file.toString().contains("file://"))
				params.add(new BasicNameValuePair("file",getFilePathFromContentUri(file,mContext.getContentResolver())));
			else
				params.add(new BasicNameValuePair("file",file.getPath()));
		}
		
		// The same token, app_name and user_id trio closes the parameter list in every request in
		// this class.
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",SharedPreferencesUtility.getID()));
		
        try {
        	// Photo requests go through executeMultiPost so the file can travel with them. Every
        	// other type uses executePost, and both use the same action name.
        	if(type!=SetMemberType.iPhoto)
        		pJSONObject =  new JSONObject(BaseHttpPost.executePost(m_Controller,"setMemberMeta", params));
        	else
        		pJSONObject =  new JSONObject(BaseHttpPost.executeMultiPost(m_Controller,"setMemberMeta", params));
        	
            if(pJSONObject!=null)
            {
            	pmsgContentImage = getJsonMsg(pJSONObject);
            }
            
        } 
        catch (Exception e) {
            // Any failure leaves pmsgContentImage null, so callers must check for null before
            // reading code or bSuccess.
            e.printStackTrace();
        }
		
		return pmsgContentImage;	
	}
	
	/**
	 * Reads "code" with getString, so both 1 and "1" work, then parses it with Integer.valueOf. A
	 * non-numeric code throws NumberFormatException, which this catch does not handle, so it
	 * reaches setMemberMeta. bSuccess is true only for code 1; for example, code 0 or 2 both give
	 * false. If "MSG" is missing, the image and bSuccess assignments are skipped and keep the
	 * class defaults.
	 */
	private static msgContentImage getJsonMsg(JSONObject pJSONObject)
    {
		msgContentImage pmsgContentImage = new msgContentImage();
        try {
        	pmsgContentImage.code=Integer.valueOf(pJSONObject.getString("code"));
			pmsgContentImage.MSG=pJSONObject.getString("MSG");
			// Defaults to an empty string so callers get "" rather than the class default when the
			// reply has no image.
			pmsgContentImage.image ="";
			if(pJSONObject.has("image"))
				pmsgContentImage.image = pJSONObject.getString("image");
			
        		if(pmsgContentImage.code==1)
        		{
        			pmsgContentImage.bSuccess=true;
        		}
        		else if(pmsgContentImage.code==0)
        		{
        			pmsgContentImage.bSuccess=false;
        		}
        		else
        		{
        			pmsgContentImage.bSuccess=false;
        		}
			
		} 
        catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
        return pmsgContentImage;
    }
	
	/**
	 * Returns the DATA column of the first row the resolver gives for the URI, or null when there
	 * is no cursor, row or column.
	 */
	private static String getFilePathFromContentUri(Uri selectedImageUri,ContentResolver contentResolver) {
	    String filePath;
	    String[] filePathColumn = {MediaStore.Images.Media.DATA};

	    Cursor cursor = contentResolver.query(selectedImageUri, filePathColumn, null, null, null);
	    if (cursor == null) return null;
	    try {
	        if (!cursor.moveToFirst()) return null;

	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
	    } finally {
	        cursor.close();
	    }
	    return filePath;
	}
	
	/**
	 * Same success rule as getJsonMsg but without the image field, and "code" is read with getInt.
	 * A missing key stops the parse at that point; the object is still returned with whatever was
	 * set before the failing read.
	 */
	private static msgContent getJsonMsgContent(JSONObject pJSONObject)
    {
		msgContent pmsgContent = new msgContent();
        try 
        {
        	pmsgContent.code=pJSONObject.getInt("code");
			pmsgContent.MSG=pJSONObject.getString("MSG");
        	if(pmsgContent.code==1)
        	{
        		pmsgContent.bSuccess=true;
        	}
        	else if(pmsgContent.code==0)
        	{
        		pmsgContent.bSuccess=false;
        	}
        	else
        	{
        		pmsgContent.bSuccess=false;
        	}
		} 
        catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
        return pmsgContent;
    }
	
	/**
	 * Sends type and id exactly as given. Returns the parsed result, or null if the post or JSON
	 * construction throws.
	 */
	public static msgContent setFavorite(String type ,String id)
	{
		SharedPreferencesUtility.mContext=mContext;
		JSONObject pJSONObject = null;
        msgContent pmsgContent = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type",type));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",SharedPreferencesUtility.getID()));
        try {
        	pJSONObject =  new JSONObject(BaseHttpPost.executePost(m_Controller,"setFavorite", params));
            if(pJSONObject!=null)
            {
            	pmsgContent = getJsonMsgContent(pJSONObject);
            }
            
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
		
		return pmsgContent;	
	}

	/**
	 * Returns the list even on failure. It starts empty, and a missing "data" array or any missing
	 * one of the fourteen keys in an entry throws into the catch. Entries added before that point
	 * stay in the list; for example, if the third entry lacks "phone", two entries are returned.
	 */
	public static List<FavortiesInfo> getFavorties()
	{
		SharedPreferencesUtility.mContext=mContext;
		JSONObject pJSONObject = null;
		List<FavortiesInfo> pList_FavortiesInfo = new ArrayList<FavortiesInfo>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",SharedPreferencesUtility.getID()));
        try {
        	pJSONObject =  new JSONObject(BaseHttpPost.executePost(m_Controller,"getFavorties", params));
            // The reply must hold a "data" array; if it does not, the method returns the
            // still-empty list.
            JSONArray pJSONArray = pJSONObject.getJSONArray("data");	
            for(int iIndex=0;iIndex<pJSONArray.length();iIndex++)
            {
            	FavortiesInfo pFavortiesInfo = new FavortiesInfo();            	
            	pFavortiesInfo.type=pJSONArray.getJSONObject(iIndex).getString("type");
            	pFavortiesInfo.id=pJSONArray.getJSONObject(iIndex).getString("id");            	
            	pFavortiesInfo.image=pJSONArray.getJSONObject(iIndex).getString("image");
            	pFavortiesInfo.name=pJSONArray.getJSONObject(iIndex).getString("name");				
            	pFavortiesInfo.phone=pJSONArray.getJSONObject(iIndex).getString("phone");				
            	pFavortiesInfo.address=pJSONArray.getJSONObject(iIndex).getString("address");				
            	
            	pFavortiesInfo.line1=pJSONArray.getJSONObject(iIndex).getString("line1");				
            	pFavortiesInfo.line2=pJSONArray.getJSONObject(iIndex).getString("line2");				
            	pFavortiesInfo.line3=pJSONArray.getJSONObject(iIndex).getString("line3");				
            	pFavortiesInfo.scores=pJSONArray.getJSONObject(iIndex).getString("scores");	
            	pFavortiesInfo.coupon_info=pJSONArray.getJSONObject(iIndex).getString("coupon_info");
            	pFavortiesInfo.benefit=pJSONArray.getJSONObject(iIndex).getString("benefit");
            	pFavortiesInfo.title=pJSONArray.getJSONObject(iIndex).getString("title");
            	pFavortiesInfo.subtitle=pJSONArray.getJSONObject(iIndex).getString("subtitle");	
            	pList_FavortiesInfo.add(pFavortiesInfo);
            }
            
            if(pJSONObject!=null)
            {
            	getJsonMsgContent(pJSONObject);
            }
            
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
		return pList_FavortiesInfo;
	}
	
	/**
	 * Mirrors setFavorite with the removeFavorite action, and returns null on failure in the same
	 * way.
	 */
	public static msgContent removeFavorite(String type ,String id)
	{		
		SharedPreferencesUtility.mContext=mContext;
		JSONObject pJSONObject = null;
        msgContent pmsgContent = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type",type));
		params.add(new BasicNameValuePair("id",id));
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",SharedPreferencesUtility.getID()));
        try {
        	pJSONObject =  new JSONObject(BaseHttpPost.executePost(m_Controller,"removeFavorite", params));
            if(pJSONObject!=null)
            {
            	pmsgContent = getJsonMsgContent(pJSONObject);
            }
            
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
		return pmsgContent;
	}
	
	/**
	 * Written by getLinkCode, setLinkCode and setLink and read by callers afterwards. mode changes
	 * only when setLink gets a code other than -1, so it otherwise keeps its last value.
	 */
	public static int code =0;	
	public static String MSG = "default";
	public static String mode = "default";
	/**
	 * Adds the device udid to the usual trio. Only JSONException is caught, so any other exception
	 * from the post reaches the caller. The method returns display_msg, or "" on error. Example: a
	 * reply {"MSG":"Fail","code":-1,"ERR_MSG":" x"} leaves MSG as "Fail x", code as -1 and returns
	 * "".
	 */
	public static String getLinkCode()
	{
		String display_msg = "";
		SharedPreferencesUtility.mContext=mContext;
		DeviceUtility.mContext=mContext;
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",SharedPreferencesUtility.getID()));
		params.add(new BasicNameValuePair("udid",DeviceUtility.getUDID()));
			// Reset before the request so a failed call never leaves the previous call's MSG and
			// code behind; code stays -1 if parsing fails early.
			MSG = "";
			code = -1;
			try 
			{
				JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "getLinkCode", params));
        		// MSG is assigned before code is read, so if code is missing MSG holds the new
        		// text while code stays -1.
        		MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				// -1 is the only code treated as an error here. Any other value, including 0,
				// reads "display_msg", and its absence throws into the catch.
				if(code == -1)
        		{
					MSG += pJSONObject.getString("ERR_MSG");
        		}
        		else
        		{
        			display_msg = pJSONObject.getString("display_msg");
        		}
        		
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
        
		return display_msg;	
	}
	
	/**
	 * Same flow as getLinkCode, plus the caller's strCode sent as the "code" parameter. The result
	 * is reported through the same static fields and the returned display text.
	 */
	public static String setLinkCode(String strCode)
	{	
		String display_msg = "";
		SharedPreferencesUtility.mContext=mContext;
		DeviceUtility.mContext=mContext;
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",SharedPreferencesUtility.getID()));
		params.add(new BasicNameValuePair("udid",DeviceUtility.getUDID()));
		params.add(new BasicNameValuePair("code",strCode));        
			MSG = "";
			code = -1;
			try 
			{
				JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "setLinkCode", params));
				MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				if(code == -1)
        		{
					MSG += pJSONObject.getString("ERR_MSG");        			
        		}
        		else
        		{
        			display_msg = pJSONObject.getString("display_msg");
        		}
        		
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}        
		return display_msg;
	}
	
	/**
	 * Same flow as getLinkCode but also records "mode". Because mode is read before "display_msg",
	 * a reply lacking display_msg still updates mode and then returns "".
	 */
	public static String setLink()
	{
		String display_msg = "";
		SharedPreferencesUtility.mContext=mContext;
		DeviceUtility.mContext=mContext;
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("token",SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",SharedPreferencesUtility.getID()));
		params.add(new BasicNameValuePair("udid",DeviceUtility.getUDID()));
			MSG = "";
			code = -1;
			try 
			{
				JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "setLink", params));
				MSG = pJSONObject.getString("MSG");
				code = pJSONObject.getInt("code");
				if(code == -1)
        		{
					MSG += pJSONObject.getString("ERR_MSG");
        		}
        		else
        		{
        			mode = pJSONObject.getString("mode");
        			display_msg = pJSONObject.getString("display_msg");
        		}
        		
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}        
		return display_msg;	
	}
	
	
}
