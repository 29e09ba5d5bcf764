/*
 * Wraps the server's "misc" controller. Each static method builds a list of form parameters, posts
 * it through BaseHttpPost.executePost with an action name, parses the JSON reply and maps it onto
 * a data object or list. The static mContext must be set before any call, because every method
 * hands it to SharedPreferencesUtility. SharedPreferencesUtility supplies the token, app name and
 * user id that most requests carry. getAuthToken stores those values in preferences and logout
 * clears them, so the other requests depend on an earlier login. Most calls leave the last reply's
 * MSG and code in the shared static fields.
 */
package com.jalladex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.AppNewsInfo;
import com.jalladex.api.datastructure.AuthInfo;
import com.jalladex.api.datastructure.FiltersInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.raltelor.app.icecream.R;

public class MiscController {
	/**
	 * Must be assigned before any method runs. Each method copies it into
	 * SharedPreferencesUtility, and getAuthToken and getAppNews also read resources and package
	 * info through it.
	 */
	public static Context mContext;
	
	/**
	 * Controller name passed as the first argument of every executePost call in this class.
	 */
	private static String m_Controller = "misc";
	 
	/**
	 * MSG and code keep the status of the last reply that reached them. A call that fails before
	 * parsing leaves the previous values in place, since nothing here resets them.
	 */
	public static String MSG="default";
	public static int code = 0;
	
	
	/**
	 * Logs in by posting the credentials, the key chosen for this build, and screen, model and
	 * version details. It then copies the reply into an AuthInfo and into preferences. On a
	 * JSONException it returns whatever AuthInfo fields were filled so far and skips the
	 * preference writes, because those writes sit after the parsing inside the same try.
	 */
	public static AuthInfo getAuthToken(String username,String password, DisplayMetrics pDisplayMetrics){
		// Stays empty when the Company resource matches none of the names below, and is still sent
		// as the akey parameter.
		String akey="";
		SharedPreferencesUtility.mContext = mContext;
		
		// Pick the API key that matches the company this build is made for
		String Company = mContext.getResources().getString(R.string.Company);
		// Matching uses case-sensitive equals, so the resource text must match the spelling in
		// each branch exactly, including upper or lower case.
		if(Company.equals("TSMC")){
			akey="AKEY_PLACEHOLDER_TSMC";
		}else if(Company.equals("UMC")){
			akey="AKEY_PLACEHOLDER_UMC";
		}else if(Company.equals("AUO")){
			akey="AKEY_PLACEHOLDER_AUO";
		}else if(Company.equals("INNOLUX")){
			akey="AKEY_PLACEHOLDER_INNOLUX";
		}else if(Company.equals("TSAM")){
			akey="AKEY_PLACEHOLDER_TSAM";
		}else if(Company.equals("faraday")){
			akey="AKEY_PLACEHOLDER_FARADAY";
		}else if(Company.equals("ami")){
			akey="AKEY_PLACEHOLDER_AMI";
		}else if(Company.equals("community1")){
			akey="AKEY_PLACEHOLDER_COMMUNITY1";
		}else if(Company.equals("community2")){
			akey="AKEY_PLACEHOLDER_COMMUNITY2";
		}else if(Company.equals("community3")){
			akey="AKEY_PLACEHOLDER_COMMUNITY3";
		}else if(Company.equals("community4")){
			akey="AKEY_PLACEHOLDER_COMMUNITY4";
		}else if(Company.equals("chipmos")){
			akey="AKEY_PLACEHOLDER_CHIPMOS";
		}else if(Company.equals("msi")){
			akey="AKEY_PLACEHOLDER_MSI";
		}
		
		AuthInfo pAuthInfo = new AuthInfo();
		JSONObject pJSONObject;
		 //Fire Http Request
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("username", username));
		 params.add(new BasicNameValuePair("password", password));
		 params.add(new BasicNameValuePair("akey", akey));
		 
		 // dpi sends the horizontal physical density xdpi, while the preferences below keep
		 // scaledDensity, so the two stored and sent density values come from different fields.
		 params.add(new BasicNameValuePair("dpi", String.valueOf(pDisplayMetrics.xdpi)));
		 params.add(new BasicNameValuePair("width", String.valueOf(pDisplayMetrics.widthPixels)));
		 params.add(new BasicNameValuePair("height", String.valueOf(pDisplayMetrics.heightPixels)));
		 params.add(new BasicNameValuePair("model", Build.MODEL));
		 
		 // Falls back to an empty version string when the package lookup fails; that exception is
		 // swallowed.
		 String mVersionName="";
		 try {
			  PackageManager pm = mContext.getPackageManager();
			  PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			  mVersionName = pi.versionName;
			  } catch (PackageManager.NameNotFoundException e1) {}
		 params.add(new BasicNameValuePair("version", mVersionName));
		 
		 // Screen density and resolution are saved before the request, so they are stored even
		 // when the login reply fails to parse.
		 SharedPreferencesUtility.SetDensity(String.valueOf(pDisplayMetrics.scaledDensity));
		 SharedPreferencesUtility.SetResol_X(String.valueOf(pDisplayMetrics.widthPixels));
		 SharedPreferencesUtility.SetResol_Y(String.valueOf(pDisplayMetrics.heightPixels));
		 
		 try{
			 // getString and getInt throw JSONException when a key is missing. A reply without MSG
			 // or code therefore jumps straight to the catch, and the AuthInfo is returned with
			 // none of its fields filled.
			 pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"getAuthToken",params));
			 MSG = pJSONObject.getString("MSG");
			 code = pJSONObject.getInt("code");
			 
			 if(pJSONObject!=null){
				 pAuthInfo.token = pJSONObject.getString("token");
				 pAuthInfo.app_name = pJSONObject.getString("app_name");
				 pAuthInfo.id = pJSONObject.getString("id");
				 // The password comes from the argument, not the reply, and is later saved to
				 // preferences with setPWD.
				 pAuthInfo.pwd = password;
				 pAuthInfo.account = pJSONObject.getString("account");
				 pAuthInfo.nickname = pJSONObject.getString("nickname");
				 pAuthInfo.image = pJSONObject.getString("image");
				 pAuthInfo.latitude = pJSONObject.getString("latitude");
				 pAuthInfo.longitude = pJSONObject.getString("longitude");
				 pAuthInfo.event_app_url = pJSONObject.getString("event_app_url");
				 
				 
				 
				 pAuthInfo.email = pJSONObject.getString("email");
				 pAuthInfo.mobile = pJSONObject.getString("mobile");
				 pAuthInfo.push = pJSONObject.getString("push");
				 pAuthInfo.push_news = pJSONObject.getString("push_news");
				 pAuthInfo.MSG = pJSONObject.getString("MSG");
				 // Kept as a string here, while the static code field holds the same value as an
				 // int.
				 pAuthInfo.code = pJSONObject.getString("code");
				 
			 }
			 SharedPreferencesUtility.setToken(pAuthInfo.token);
			 SharedPreferencesUtility.setCurrentTime();
			 SharedPreferencesUtility.setID(pAuthInfo.id);
			 SharedPreferencesUtility.setPWD(pAuthInfo.pwd);
			 SharedPreferencesUtility.setAccount(pAuthInfo.account);
			 SharedPreferencesUtility.setAppName(pAuthInfo.app_name);
			 SharedPreferencesUtility.setNickName(pAuthInfo.nickname);
			 SharedPreferencesUtility.setImage(pAuthInfo.image);
			 SharedPreferencesUtility.setEvent_App_Url(pAuthInfo.event_app_url);
			 
			 // Only the exact string "1" enables notifications; any other value, such as "0" or
			 // "true", disables them. push_news below follows the same rule.
			 if(pAuthInfo.push.equals("1")){
				 SharedPreferencesUtility.setEnableNotification(true);
			 }else {
				 SharedPreferencesUtility.setEnableNotification(false);
			 }
			 if(pAuthInfo.push_news.equals("1")){
				 SharedPreferencesUtility.setEnableNewsInfo(true);
			 }else {
				 SharedPreferencesUtility.setEnableNewsInfo(false);
			 }
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
		 return pAuthInfo;
	}
	/**
	 * Asks the server to end the session with the stored token, app name and user id, then clears
	 * the stored session and profile values. The reply is never read. The local values are cleared
	 * only when executePost returns without throwing, so a failed request leaves them in place.
	 */
	public static void logout() {
		SharedPreferencesUtility.mContext = mContext;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		 params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		 params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 
		 try{
			 
			 BaseHttpPost.executePost(m_Controller,"logout",params);
			 
			 SharedPreferencesUtility.setToken("");
			 SharedPreferencesUtility.setCurrentTime();
			 SharedPreferencesUtility.setID("");
			 SharedPreferencesUtility.setPWD("");
			 SharedPreferencesUtility.setAppName("");
			 SharedPreferencesUtility.setAccount("");
			 SharedPreferencesUtility.setNickName("");
			 SharedPreferencesUtility.setImage("");
			 SharedPreferencesUtility.setEvent_App_Url("");
			 
		 
		}catch(Exception e){
			 e.printStackTrace();
		 }
		
	}
	/**
	 * Registers a push token for the signed-in user. It returns true only when the reply's code is
	 * 1; a request or parse failure, or any other code, returns false.
	 */
	public static Boolean setToken(String apns_token) {
		Boolean bSuccess=false;
		SharedPreferencesUtility.mContext = mContext;
		
		

		JSONObject pJSONObject;
		 //Fire Http Request
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		 params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		 params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 params.add(new BasicNameValuePair("apns_token", apns_token));
		 
		 try{
			 pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"setToken",params));
			 MSG = pJSONObject.getString("MSG");
			 code = pJSONObject.getInt("code");
			 if(code==1){
				 return true;
			 }
			 
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return bSuccess;
	}
	
	/**
	 * Fetches one page of ads, turning each element of the data array into an ADsInfo with image,
	 * type and id. A parse error stops the loop and returns the entries read so far, which may be
	 * an empty list.
	 */
	public static List<ADsInfo> getADs(int iPage) {
		SharedPreferencesUtility.mContext = mContext;
		List<ADsInfo> List_ADsInfo = new ArrayList<ADsInfo>();
		
		JSONObject pJSONObject;
		JSONArray pJSONArray;
		 //Fire Http Request
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("page", String.valueOf(iPage)));
		 params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		 params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		 params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 

		 
		 try{
			 pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"getADs",params));
			 MSG = pJSONObject.getString("MSG");
			 code = pJSONObject.getInt("code");
			 pJSONArray = pJSONObject.getJSONArray("data");
			 
			 if(pJSONArray!=null){
				 for(int iIndex=0;iIndex<pJSONArray.length();iIndex++){
					 
					 ADsInfo pADsInfo = new ADsInfo();
					 pADsInfo.image = pJSONArray.getJSONObject(iIndex).getString("image");
					 pADsInfo.type = pJSONArray.getJSONObject(iIndex).getString("type");
					 pADsInfo.id = pJSONArray.getJSONObject(iIndex).getString("id");
					 
					 List_ADsInfo.add(pADsInfo);
				 }
			 }
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
		 return List_ADsInfo;
	}
	
	/**
	 * Reads only the filter array of the getFilters action, producing one map per entry keyed by
	 * id and name. Unlike getFilters it does not touch MSG or code.
	 */
	public static List<HashMap<String, String>> _getFilters() {
		// Keys copied from each entry. Adding a name here adds it to every map, and an entry
		// lacking that key then ends the parse.
		String[] items={"id","name"};
		
		SharedPreferencesUtility.mContext = mContext;
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		

		JSONObject pJSONObject;
		JSONArray pJSONArray;
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		 params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		 params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 
		 try{
			 pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"getFilters",params));
			 pJSONArray = pJSONObject.getJSONArray("filter");
			 
			 
			 if(pJSONArray!=null){
				 int len = pJSONArray.length();
				 for(int iIndex=0;iIndex<len;iIndex++){
					 HashMap<String, String> pHashMap = new HashMap<String, String>();
					 
					 for(int iItem=0;iItem<items.length;iItem++)
						 pHashMap.put(items[iItem], pJSONArray.getJSONObject(iIndex).getString(items[iItem]));
					 
					 result.add(pHashMap);
				 }
			 }
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
		 return result;
	}
	
	/**
	 * Posts the same getFilters action as _getFilters but reads several groups. filter1 and
	 * filter3 become id/name maps in Store_IDName and Expert_IDName. filter12, filter2 and
	 * filter22 become name lists in Store_Area, Event_Name and Event_Area. Three hash strings are
	 * also kept. A JSONException in any group ends the parse, so later groups stay empty while
	 * earlier ones keep what they read.
	 */
	public static FiltersInfo getFilters() {
		FiltersInfo pFiltersInfo = new FiltersInfo();
		String[] Store_items={"id","name"};
		String[] Event_items={"name"};
		String[] Expert_items={"id","name"};
		
		
		
		SharedPreferencesUtility.mContext = mContext;
		
		JSONObject pJSONObject;
		JSONArray pJSONArray;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 
		try{
			pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"getFilters",params));
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			// The same code is stored again as text; for example, a reply code of 1 becomes "1".
			pFiltersInfo.code = String.valueOf(pJSONObject.getInt("code"));
			pFiltersInfo.MSG = pJSONObject.getString("MSG");
			pFiltersInfo.Store_Hash = pJSONObject.getString("filter1_hash");
			pFiltersInfo.Event_Hash = pJSONObject.getString("filter2_hash");
			pFiltersInfo.Expert_Hash = pJSONObject.getString("filter3_hash");
			
			
			
			// Groups are read in this fixed order, which decides which lists are still filled when
			// a later key is missing.
			pJSONArray = pJSONObject.getJSONArray("filter1");
			if(pJSONArray!=null){
				int len = pJSONArray.length();
				for(int iIndex=0;iIndex<len;iIndex++){
					HashMap<String, String> pHashMap = new HashMap<String, String>();
					
					for(int iItem=0;iItem<Store_items.length;iItem++)
						pHashMap.put(Store_items[iItem], pJSONArray.getJSONObject(iIndex).getString(Store_items[iItem]));
					
					pFiltersInfo.Store_IDName.add(pHashMap);
				}
			}
			
			pJSONArray = pJSONObject.getJSONArray("filter12");
			if(pJSONArray!=null){
				int len = pJSONArray.length();
				for(int iIndex=0;iIndex<len;iIndex++){
					pFiltersInfo.Store_Area.add(pJSONArray.getJSONObject(iIndex).getString("name"));
				}
			}
			
			
			pJSONArray = pJSONObject.getJSONArray("filter2");
			if(pJSONArray!=null){
				int len = pJSONArray.length();
				for(int iIndex=0;iIndex<len;iIndex++){
					pFiltersInfo.Event_Name.add(pJSONArray.getJSONObject(iIndex).getString("name"));
				}
			}
			
			pJSONArray = pJSONObject.getJSONArray("filter22");
			if(pJSONArray!=null){
				int len = pJSONArray.length();
				for(int iIndex=0;iIndex<len;iIndex++){
					pFiltersInfo.Event_Area.add(pJSONArray.getJSONObject(iIndex).getString("name"));
				}
			}
			
			
			pJSONArray = pJSONObject.getJSONArray("filter3");
			if(pJSONArray!=null){
				int len = pJSONArray.length();
				for(int iIndex=0;iIndex<len;iIndex++){
					HashMap<String, String> pHashMap = new HashMap<String, String>();
					
					for(int iItem=0;iItem<Expert_items.length;iItem++)
						pHashMap.put(Expert_items[iItem], pJSONArray.getJSONObject(iIndex).getString(Expert_items[iItem]));
					
					pFiltersInfo.Expert_IDName.add(pHashMap);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return pFiltersInfo;
	}
	
	
	/**
	 * Sends the stored session values and the app version, and returns the title and content of
	 * the reply's news object. Any exception, including a missing news key, leaves the AppNewsInfo
	 * fields as its constructor set them.
	 */
	public static AppNewsInfo getAppNews() {
		SharedPreferencesUtility.mContext = mContext;
		
		JSONObject pJSONObject;
		AppNewsInfo pAppNewsInfo = new AppNewsInfo();
		 
		 //Fire Http Request
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
		 params.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		 params.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));
		 
		 // Same lookup as in getAuthToken: an empty version string is sent if the package cannot
		 // be found.
		 String mVersionName="";
		 try {
			  PackageManager pm = mContext.getPackageManager();
			  PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			  mVersionName = pi.versionName;
		 } catch (PackageManager.NameNotFoundException e1) {}
		 params.add(new BasicNameValuePair("version", mVersionName));
		 
		 try{
			 pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller,"getAppNews",params));
			 MSG = pJSONObject.getString("MSG");
			 code = pJSONObject.getInt("code");
			 
			 
			 pAppNewsInfo.title = pJSONObject.getJSONObject("news").getString("title");
			 pAppNewsInfo.content = pJSONObject.getJSONObject("news").getString("content");
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 
		 return pAppNewsInfo;
	}
	
	
}
