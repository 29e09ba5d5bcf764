/*
 * Wraps the server's auction actions as static calls. Each public method builds a list of
 * name/value form fields, then appends the token, app name and user id read from
 * SharedPreferencesUtility. It posts them through BaseHttpPost with the controller name and its
 * own action name, and parses the JSON reply into one of the datastructure types or a string. The
 * reply's MSG and code, and for some methods ERR_MSG, are written into shared public static
 * fields, so callers read them after a call returns and the next call overwrites them. A
 * JSONException stops parsing, and the method returns whatever it had filled so far, while
 * getMessages also builds extra picture and emotion HTML through the private helpers.
 */
package com.jalladex.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalladex.api.datastructure.AuctionAskInfo;
import com.jalladex.api.datastructure.AuctionBidInfo;
import com.jalladex.api.datastructure.AuctionCartInfo;
import com.jalladex.api.datastructure.AuctionDealInfo;
import com.jalladex.api.datastructure.AuctionFixInfo;
import com.jalladex.api.datastructure.AuctionGoodInfoDetail;
import com.jalladex.api.datastructure.AuctionGoodInfoSimple;
import com.jalladex.api.datastructure.AuctionGoodMessageInfo;
import com.jalladex.api.datastructure.AuctionKindInfo;
import com.jalladex.api.datastructure.AuctionMessageInfo;
import com.jalladex.api.datastructure.AuctionTextInfo;
import com.jalladex.api.datastructure.AuctionUnreadNoInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionController
{
	/**
	 * Set from the reply's MSG by every method that gets a parseable reply. getGood and getKinds
	 * first clear it to an empty string; the others leave the previous value in place until the
	 * new reply is read.
	 */
	public static String MSG 		= "default";
	/**
	 * Written only by methods that check for code -1, and only when the reply carries -1. No
	 * method clears it, so after a successful call it still holds the last error text.
	 */
	public static String ERR_MSG 	= "default";
	/**
	 * -1 marks failure. Most methods set it to -1 before posting, so a reply that cannot be parsed
	 * leaves -1. getAsks, getCarts, getGoods, getUnreadNo, removeCart, setFix and setAccount do
	 * not, so there a parse failure before the code key leaves the previous call's value.
	 */
	public static int code 			= 0;

	/**
	 * Copied into SharedPreferencesUtility.mContext at the start of every method. The ask methods
	 * also call getContentResolver on it for non-file URIs, so that branch throws
	 * NullPointerException if it was never set.
	 */
	public static Context mContext;

	/**
	 * Passed as the first argument of every BaseHttpPost call. The second argument names the
	 * action, and in each method it matches the method's own name.
	 */
	private static String m_Controller = "auction";

	/**
	 * Sends an auction request with the item's name, price, status and contact details, plus an
	 * optional picture. It returns the id from the reply, or an empty string when the reply cannot
	 * be parsed or has no id. Because id is read after the code check, a failure reply without an
	 * id still sets MSG, code and ERR_MSG before the JSONException leaves strRes empty.
	 */
	public static String askAuction(String name, String price, String status, String mobile, String email, Uri uri ) {
        // Assigned before any getter on SharedPreferencesUtility runs; those getters are called
        // when the trailing token, app name and user id fields are added.
        SharedPreferencesUtility.mContext 	= mContext;

		String strRes							= "";
        List<NameValuePair> list_NameValuePair 	= new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("name",   name));
        list_NameValuePair.add(new BasicNameValuePair("price",  price));
        list_NameValuePair.add(new BasicNameValuePair("status", status));
        list_NameValuePair.add(new BasicNameValuePair("mobile", mobile));
        list_NameValuePair.add(new BasicNameValuePair("email",  email));

        // A null uri adds no file field, and further down it selects the plain post instead of the
        // multipart one.
        if(uri != null) {
            if (!uri.toString().contains("file://")){
                // getFilePathFromContentUri returns null when the lookup finds nothing, so in that
                // case the file field is added with a null value.
                list_NameValuePair.add(new BasicNameValuePair("file", getFilePathFromContentUri(uri, mContext.getContentResolver())));
            }else {
                list_NameValuePair.add(new BasicNameValuePair("file", uri.getPath()));
            }
        }

		// The session fields are appended after the request-specific ones, so they always come
		// last in the posted list.
		list_NameValuePair.add(new BasicNameValuePair("token",    SharedPreferencesUtility.getToken()));
		list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
		list_NameValuePair.add(new BasicNameValuePair("user_id",  SharedPreferencesUtility.getID()));

		// Reset before posting so that a reply which fails to parse leaves code marking failure
		// instead of the previous call's result.
		code = -1;
		try {
            JSONObject pJSONObject = null;

            // Tests the same condition as the file field above to pick the transport:
            // executeMultiPost when a file field was added, executePost otherwise.
            if(uri != null){
                pJSONObject = new JSONObject(BaseHttpPost.executeMultiPost(m_Controller, "askAuction", list_NameValuePair));
            }else{
                pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "askAuction", list_NameValuePair));
            }

			// MSG is read before code, so a reply missing MSG throws here and leaves code at -1
			// even if the reply has a code.
			MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			// ERR_MSG is read only for code -1. Any other code leaves the previous ERR_MSG
			// untouched.
			if (code == -1) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}
			strRes = pJSONObject.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strRes;
	}

    /**
     * Follows the same flow as askAuction, but for a repair request. It sends a memo in place of a
     * price and returns the id from the reply, or an empty string when parsing fails.
     */
    public static String askRepair(String name, String status, String mobile, String email, String memo, Uri uri ) {
        SharedPreferencesUtility.mContext = mContext;

        String strRes = "";
        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("name",   name));
        list_NameValuePair.add(new BasicNameValuePair("status", status));
        list_NameValuePair.add(new BasicNameValuePair("mobile", mobile));
        list_NameValuePair.add(new BasicNameValuePair("email",  email));
        list_NameValuePair.add(new BasicNameValuePair("memo",  memo));
        // File handling matches askAuction: no field for a null uri, a MediaStore lookup for
        // non-file URIs, and the URI's own path for file URIs.
        if(uri != null) {
            if (!uri.toString().contains("file://")){
                list_NameValuePair.add(new BasicNameValuePair("file", getFilePathFromContentUri(uri, mContext.getContentResolver())));
            }else {
                list_NameValuePair.add(new BasicNameValuePair("file", uri.getPath()));
            }
        }
        list_NameValuePair.add(new BasicNameValuePair("token",    SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id",  SharedPreferencesUtility.getID()));

        code = -1;
        try {
            JSONObject pJSONObject = null;
            if(uri != null){
                pJSONObject = new JSONObject(BaseHttpPost.executeMultiPost(m_Controller, "askRepair", list_NameValuePair));
            }else{
                pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "askRepair", list_NameValuePair));
            }

            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            if (code == -1) {
                ERR_MSG = pJSONObject.getString("ERR_MSG");
            }
            strRes = pJSONObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strRes;
    }

    /**
     * Posts exactly the same fields as askAuction under the askWant action, so the two differ only
     * in the action name. It returns the reply's id, or an empty string when parsing fails.
     */
    public static String askWant(String name, String price, String status, String mobile, String email, Uri uri ) {
        SharedPreferencesUtility.mContext 	= mContext;

        String strRes							= "";
        List<NameValuePair> list_NameValuePair 	= new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("name",   name));
        list_NameValuePair.add(new BasicNameValuePair("price",  price));
        list_NameValuePair.add(new BasicNameValuePair("status", status));
        list_NameValuePair.add(new BasicNameValuePair("mobile", mobile));
        list_NameValuePair.add(new BasicNameValuePair("email",  email));

        if(uri != null) {
            if (!uri.toString().contains("file://")){
                list_NameValuePair.add(new BasicNameValuePair("file", getFilePathFromContentUri(uri, mContext.getContentResolver())));
            }else {
                list_NameValuePair.add(new BasicNameValuePair("file", uri.getPath()));
            }
        }

        list_NameValuePair.add(new BasicNameValuePair("token",    SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id",  SharedPreferencesUtility.getID()));

        code = -1;
        try {
            JSONObject pJSONObject = null;
            if(uri != null){
                pJSONObject = new JSONObject(BaseHttpPost.executeMultiPost(m_Controller, "askWant", list_NameValuePair));
            }else{
                pJSONObject = new JSONObject(BaseHttpPost.executePost(m_Controller, "askWant", list_NameValuePair));
            }
            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            if (code == -1) {
                ERR_MSG = pJSONObject.getString("ERR_MSG");
            }
            strRes = pJSONObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strRes;
    }


	/**
	 * Fetches one page of the user's ask entries and maps each object in the reply's data array to
	 * an AuctionAskInfo. An entry that fails midway is not added, because it is appended only
	 * after all its fields and actions are read. The loop also stops there, so the list keeps only
	 * the entries completed before it.
	 */
	public static ArrayList<AuctionAskInfo> getAsks(String page) {
        SharedPreferencesUtility.mContext = mContext;

        ArrayList<AuctionAskInfo> pList_AuctionAskInfo = new ArrayList<AuctionAskInfo>();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        // page is sent exactly as given; nothing here checks that it holds a number.
        list_NameValuePair.add(new BasicNameValuePair("page", page));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getAsks", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			// getJSONArray throws when data is missing or is not an array, so such a reply yields
			// an empty list after MSG and code are already set.
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
            for(int iIndex = 0; iIndex < pJSONArray.length(); iIndex++){
                JSONObject 			pJSONArrayObject 	= pJSONArray.getJSONObject(iIndex);
                AuctionAskInfo 	pAuctionAskInfo   = new AuctionAskInfo();

                pAuctionAskInfo.id        = pJSONArrayObject.getString("id");
				pAuctionAskInfo.name      = pJSONArrayObject.getString("name");
				pAuctionAskInfo.type      = pJSONArrayObject.getString("type");
                pAuctionAskInfo.status    = pJSONArrayObject.getString("status");
                pAuctionAskInfo.price     = pJSONArrayObject.getString("price");
                pAuctionAskInfo.price_str = pJSONArrayObject.getString("price_str");
                pAuctionAskInfo.image     = pJSONArrayObject.getString("image");

				// Action strings are matched exactly and case-sensitively, and unknown strings are
				// skipped. For example, ["view","pay"] yields only view here, since pay is not an
				// ask action.
				JSONArray pJSONArrayActions = pJSONArrayObject.getJSONArray("actions");
				for (int iIndexActions = 0; iIndexActions < pJSONArrayActions.length(); iIndexActions++) {
					// opt returns the element as an Object. A JSON null element becomes
					// JSONObject.NULL, whose text is null and matches none of the names.
					if       (pJSONArrayActions.opt(iIndexActions).toString().equals("view")) {
						pAuctionAskInfo.actions.add(AuctionAskInfo.AskActions.view);
					} else if(pJSONArrayActions.opt(iIndexActions).toString().equals("fix")) {
						pAuctionAskInfo.actions.add(AuctionAskInfo.AskActions.fix);
					} else if(pJSONArrayActions.opt(iIndexActions).toString().equals("donotfix")) {
						pAuctionAskInfo.actions.add(AuctionAskInfo.AskActions.donotfix);
					} else if(pJSONArrayActions.opt(iIndexActions).toString().equals("contact")) {
						pAuctionAskInfo.actions.add(AuctionAskInfo.AskActions.contact);
					} else if(pJSONArrayActions.opt(iIndexActions).toString().equals("account")) {
						pAuctionAskInfo.actions.add(AuctionAskInfo.AskActions.account);
					}
				}
                pList_AuctionAskInfo.add(pAuctionAskInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pList_AuctionAskInfo;
    }

    /**
     * Fetches one page of cart entries. Besides the shared fields it reads close_time, and it
     * recognises only the view, remove and pay actions.
     */
    public static ArrayList<AuctionCartInfo> getCarts(String page)  {
        SharedPreferencesUtility.mContext = mContext;

        ArrayList<AuctionCartInfo> pList_AuctionCartInfo = new ArrayList<AuctionCartInfo>();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("page", page));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getCarts", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            JSONArray pJSONArray = pJSONObject.getJSONArray("data");
            for(int iIndex = 0; iIndex < pJSONArray.length(); iIndex++){
                JSONObject 			pJSONArrayObject 	= pJSONArray.getJSONObject(iIndex);
                AuctionCartInfo 	pAuctionCartInfo    = new AuctionCartInfo();

                pAuctionCartInfo.id         = pJSONArrayObject.getString("id");
                pAuctionCartInfo.name       = pJSONArrayObject.getString("name");
                pAuctionCartInfo.status     = pJSONArrayObject.getString("status");
                pAuctionCartInfo.close_time = pJSONArrayObject.getString("close_time");
                pAuctionCartInfo.price      = pJSONArrayObject.getString("price");
                pAuctionCartInfo.price_str  = pJSONArrayObject.getString("price_str");
                pAuctionCartInfo.image      = pJSONArrayObject.getString("image");

                // Uses the same matching rules as getAsks: exact text, with unknown actions
                // ignored, so an ask-only action such as fix is dropped here.
                JSONArray pJSONArrayActions = pJSONArrayObject.getJSONArray("actions");
                for (int iIndexActions = 0; iIndexActions < pJSONArrayActions.length(); iIndexActions++) {
                    if        (   pJSONArrayActions.opt(iIndexActions).toString().equals("view")  ) {
                        pAuctionCartInfo.actions.add(AuctionCartInfo.CartActions.view);
                    } else if (   pJSONArrayActions.opt(iIndexActions).toString().equals("remove")) {
                        pAuctionCartInfo.actions.add(AuctionCartInfo.CartActions.remove);
                    } else if (   pJSONArrayActions.opt(iIndexActions).toString().equals("pay")   ) {
                        pAuctionCartInfo.actions.add(AuctionCartInfo.CartActions.pay);
                    }
                }
                pList_AuctionCartInfo.add(pAuctionCartInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pList_AuctionCartInfo;
    }

	/**
	 * Fetches one page of deals. Unlike asks and carts, a deal reads a log string and no actions
	 * array, so each entry needs only the eight scalar keys.
	 */
	public static ArrayList<AuctionDealInfo> getDeals(String page)  {
        SharedPreferencesUtility.mContext = mContext;

        ArrayList<AuctionDealInfo> pList_AuctionDealInfo = new ArrayList<AuctionDealInfo>();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("page", page));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getDeals", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
            for(int iIndex = 0; iIndex < pJSONArray.length(); iIndex++){
                JSONObject 			pJSONArrayObject 	= pJSONArray.getJSONObject(iIndex);
                AuctionDealInfo 	pAuctionDealInfo    = new AuctionDealInfo();

                pAuctionDealInfo.id         = pJSONArrayObject.getString("id");
                pAuctionDealInfo.type       = pJSONArrayObject.getString("type");
                pAuctionDealInfo.name       = pJSONArrayObject.getString("name");
                pAuctionDealInfo.status     = pJSONArrayObject.getString("status");
                pAuctionDealInfo.price      = pJSONArrayObject.getString("price");
                pAuctionDealInfo.price_str  = pJSONArrayObject.getString("price_str");
                pAuctionDealInfo.log        = pJSONArrayObject.getString("log");
                pAuctionDealInfo.image      = pJSONArrayObject.getString("image");

                pList_AuctionDealInfo.add(pAuctionDealInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pList_AuctionDealInfo;
    }

	/**
	 * Fetches one good by id. The detail fields are read only when code is not -1. On -1 the
	 * returned object stays as newly built, and ERR_MSG holds the reply's error text. MSG is
	 * cleared first so that a failed request does not leave an earlier message behind.
	 */
	public static AuctionGoodInfoDetail getGood(String id) {
        SharedPreferencesUtility.mContext    = mContext;
        AuctionGoodInfoDetail pAuctionGoodInfo = new AuctionGoodInfoDetail();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("id", id));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        MSG = "";
        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getGood", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			// Any code other than -1 counts as success here, so 0 and 1 both take this branch and
			// read the detail fields.
			if (code != -1) {
				pAuctionGoodInfo.id = pJSONObject.getString("id");
				pAuctionGoodInfo.kind_id = pJSONObject.getString("kind_id");
				pAuctionGoodInfo.name = pJSONObject.getString("name");
				pAuctionGoodInfo.price = pJSONObject.getString("price");
				pAuctionGoodInfo.price_str = pJSONObject.getString("price_str");
				pAuctionGoodInfo.price2 = pJSONObject.getString("price2");
				pAuctionGoodInfo.description = pJSONObject.getString("description");
				pAuctionGoodInfo.close_time = pJSONObject.getString("close_time");
				pAuctionGoodInfo.message_no = pJSONObject.getString("message_no");

				// Images are appended to the object's images list in reply order. A JSON null
				// element is stored as the text null, because opt returns JSONObject.NULL.
				JSONArray pJSONArrayImages = pJSONObject.getJSONArray("images");
				for (int iIndex = 0; iIndex < pJSONArrayImages.length(); iIndex++) {
					pAuctionGoodInfo.images.add(pJSONArrayImages.opt(iIndex).toString());
				}
				pAuctionGoodInfo.help_text = pJSONObject.getString("help_text");
				// owner is read as an int, unlike the other fields. If it is missing, the
				// JSONException is caught below after every other field has already been set.
				pAuctionGoodInfo.owner = pJSONObject.getInt("owner");
			} else {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pAuctionGoodInfo;
    }

	/**
	 * Fetches one page of the messages attached to the good with the given id.
	 */
	public static List<AuctionGoodMessageInfo> getGoodMessages(String id,String page) {
        SharedPreferencesUtility.mContext = mContext;

        List<AuctionGoodMessageInfo> pList_AuctionGoodMessageInfo = new ArrayList<AuctionGoodMessageInfo>();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("id", id));
		list_NameValuePair.add(new BasicNameValuePair("page", page));
        list_NameValuePair.add(new BasicNameValuePair("token",    SharedPreferencesUtility.getToken()   ));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName() ));
        list_NameValuePair.add(new BasicNameValuePair("user_id",  SharedPreferencesUtility.getID()      ));

        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(  m_Controller, "getGoodMessages", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
            // The loop walks the data array from its last element to its first, so the returned
            // list is in reverse reply order: data [a, b, c] becomes [c, b, a]. If b fails to
            // parse, the list holds only c, the elements after the failure in reply order.
            for(int iIndex = pJSONArray.length() -1 ;  iIndex >= 0 ;  iIndex--){
                JSONObject 					pJSONArrayObject 		= pJSONArray.getJSONObject(iIndex);
                AuctionGoodMessageInfo 	pAuctionGoodMessageInfo		= new AuctionGoodMessageInfo();

                pAuctionGoodMessageInfo.id    = pJSONArrayObject.getString("id");
                pAuctionGoodMessageInfo.name  = pJSONArrayObject.getString("name");
                pAuctionGoodMessageInfo.image = pJSONArrayObject.getString("image");
                pAuctionGoodMessageInfo.time  = pJSONArrayObject.getString("time");
                pAuctionGoodMessageInfo.text  = pJSONArrayObject.getString("text");

                pList_AuctionGoodMessageInfo.add(pAuctionGoodMessageInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pList_AuctionGoodMessageInfo;
    }

	/**
	 * Fetches one page of goods of the given kind as simple entries holding id, kind_id, name,
	 * both price fields and one image. code is not reset first.
	 */
	public static List<AuctionGoodInfoSimple> getGoods(String kind, String page) {
        SharedPreferencesUtility.mContext   = mContext;

        List<AuctionGoodInfoSimple> pListAuctionGoodInfoSimple = new ArrayList<AuctionGoodInfoSimple>();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("kind",     kind ));
        list_NameValuePair.add(new BasicNameValuePair("page",     page ));
        list_NameValuePair.add(new BasicNameValuePair("token",    SharedPreferencesUtility.getToken()    ));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()  ));
        list_NameValuePair.add(new BasicNameValuePair("user_id",  SharedPreferencesUtility.getID()    ));

        try {
            String strRes = BaseHttpPost.executePost(  m_Controller, "getGoods", list_NameValuePair );
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            JSONArray pJSONArray = pJSONObject.getJSONArray("data");
            for(int iIndex = 0 ;  iIndex < pJSONArray.length() ;  iIndex++){
                JSONObject 				pJSONArrayObject 	  = pJSONArray.getJSONObject(iIndex);
                AuctionGoodInfoSimple 	pAuctionGoodInfoSimple = new AuctionGoodInfoSimple();

				pAuctionGoodInfoSimple.id        = pJSONArrayObject.getString("id");
				pAuctionGoodInfoSimple.kind_id   = pJSONArrayObject.getString("kind_id");
				pAuctionGoodInfoSimple.name      = pJSONArrayObject.getString("name");
                pAuctionGoodInfoSimple.price     = pJSONArrayObject.getString("price");
                pAuctionGoodInfoSimple.price_str = pJSONArrayObject.getString("price_str");
                pAuctionGoodInfoSimple.image     = pJSONArrayObject.getString("image");

				pListAuctionGoodInfoSimple.add(pAuctionGoodInfoSimple);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pListAuctionGoodInfoSimple;
    }

	/**
	 * Fetches one page of messages. For each one, it appends picture and emotion HTML to the html
	 * text that came in the reply. The thumbs, images and emotions arrays are copied before the
	 * HTML is built, because the helpers index into those lists.
	 */
	public static List<AuctionMessageInfo> getMessages(String page) {
        SharedPreferencesUtility.mContext = mContext;

        List<AuctionMessageInfo> pList_AuctionMessageInfo = new ArrayList<AuctionMessageInfo>();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
		list_NameValuePair.add(new BasicNameValuePair("page", page));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getMessages", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            JSONArray pJSONArray = pJSONObject.getJSONArray("data");
            for(int iIndex = 0 ;  iIndex < pJSONArray.length() ;  iIndex++){
                JSONObject 					pJSONArrayObject 	  = pJSONArray.getJSONObject(iIndex);
                AuctionMessageInfo pAuctionMessageInfo = new AuctionMessageInfo();

                pAuctionMessageInfo.id        = pJSONArrayObject.getString("id");
                pAuctionMessageInfo.image     = pJSONArrayObject.getString("image");
                pAuctionMessageInfo.time      = pJSONArrayObject.getString("time");
                pAuctionMessageInfo.text      = pJSONArrayObject.getString("text");
                pAuctionMessageInfo.html      = pJSONArrayObject.getString("html");
                // images_no and emotions_no come from the reply rather than from the array
                // lengths, and they decide how many list entries the helpers read.
                pAuctionMessageInfo.images_no = pJSONArrayObject.getInt("images_no");

				JSONArray pJSONArray_thumbs = pJSONArrayObject.getJSONArray("thumbs");
				for(int ithumb = 0 ;  ithumb < pJSONArray_thumbs.length() ;  ithumb++) {
					// optString is called once per array element, so each thumbs entry has the
					// same index as its element in the array, and the images loop below keeps that
					// alignment too.
					pAuctionMessageInfo.thumbs.add(pJSONArray_thumbs.optString(ithumb));
				}

				JSONArray pJSONArray_images = pJSONArrayObject.getJSONArray("images");
				for(int iimage = 0 ;  iimage < pJSONArray_images.length() ;  iimage++) {
					pAuctionMessageInfo.images.add(pJSONArray_images.optString(iimage));
				}

				pAuctionMessageInfo.emotions_no = pJSONArrayObject.getInt("emotions_no");
				// Emotions are copied in reply order; GetMessageEmotionHtml later shows only the
				// first one.
				JSONArray pJSONArray_emotions = pJSONArrayObject.getJSONArray("emotions");
				for(int iimage = 0 ;  iimage < pJSONArray_emotions.length() ;  iimage++) {
					pAuctionMessageInfo.emotions.add(pJSONArray_emotions.optString(iimage));
				}

				// The density text is parsed with Float.parseFloat, which throws
				// NumberFormatException for non-numeric text, and that exception passes out of
				// this method. Picture HTML is appended first and emotion HTML after it. Each
				// helper returns an empty string when its count is zero or less, and html is then
				// unchanged.
				pAuctionMessageInfo.html += GetMessagePictureHtml(pAuctionMessageInfo,Float.parseFloat(SharedPreferencesUtility.GetDensity()));
				pAuctionMessageInfo.html += GetMessageEmotionHtml(pAuctionMessageInfo,Float.parseFloat(SharedPreferencesUtility.GetDensity()));

                pList_AuctionMessageInfo.add(pAuctionMessageInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pList_AuctionMessageInfo;
    }

	/**
	 * Builds an HTML page with a one-row table of picture cells for a message, or returns an empty
	 * string when images_no is zero or negative. The cell size passed down is 40 times the
	 * density, truncated to an int: density 2.0 gives 80 px, 2.625 gives 105 px and 1.33 gives 53
	 * px.
	 */
	private static String GetMessagePictureHtml(AuctionMessageInfo pAuctionMessageInfo, Float fDensity){
		String strHtml ="";
		String strImgaesHtml ="";

		if(pAuctionMessageInfo.images_no > 0){
			strHtml =" <html>";
			strHtml +="\t<head>";
			strHtml +="\t\t<style>";
			strHtml +="\t\t\thtml,body {";
			strHtml +="\t\t\tmargin: 0; padding: 0;";
			strHtml +="\t\t\t}";
			strHtml +="\t\t</style>";
			strHtml +="\t</head>";
			strHtml +="\t<body>";
			strHtml +=" \t\t<table height=\"%dpx\"  width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
			strHtml +=" \t\t\t<tr>";

			// This always emits exactly three cells, so the row keeps three equal 33% columns
			// however many pictures there are. Only the first min(images_no, 3) slots get a
			// picture, and the rest are padded with &nbsp;. Each used slot i reads thumbs.get(i)
			// and images.get(i), so both lists must hold at least that many entries. If they hold
			// fewer, an IndexOutOfBoundsException is thrown, and the JSONException handler in
			// getMessages does not catch it.
			for(int iImagesIndex = 0; iImagesIndex < 3 ; iImagesIndex++) {
				if (iImagesIndex < pAuctionMessageInfo.images_no) {
					strImgaesHtml += GetMessagePictureHtmlColumn(true,  (int)(40 * fDensity),pAuctionMessageInfo.thumbs.get(iImagesIndex),pAuctionMessageInfo.images.get(iImagesIndex));
				} else {
					strImgaesHtml += GetMessagePictureHtmlColumn(false, 0,"","");
				}
			}
			strHtml += strImgaesHtml;
			strHtml +="\t\t\t</tr>";
			strHtml +="\t\t</table>";
			strHtml +="\t</body>";
			strHtml +=" </html>";
		}
		return strHtml;
	}

	/**
	 * Returns one table cell a third of the row wide. With a picture, the cell holds a block link
	 * iPixel by iPixel pixels in size, whose background is the thumbnail url, centred and scaled
	 * to cover, and whose link target is href. Without one, the cell holds a non-breaking space,
	 * and the size and both strings are ignored.
	 */
	private static String GetMessagePictureHtmlColumn(boolean bHasPicture,int iPixel,String url,String href) {
		String tr = "\t\t\t<td width=\"33%\" align=\"center\">";
		String temp;
		if(bHasPicture) {
			temp  = "\t\t\t\t<a style=\" ";
			temp +=	"\t\t\t\t\twidth:%dpx; ";
			temp +=	"\t\t\t\t\theight:%dpx; ";
			temp +=	"\t\t\t\t\tdisplay:block; ";
			temp +=	"\t\t\t\t\tbackground:url(%s) no-repeat center center; ";
			temp +=	"\t\t\t\t\tbackground-size:cover;\" ";
			temp +=	"\t\t\t\t\thref=\"%s\" rel=\"nofollow\"> ";
			temp +=	"\t\t\t\t</a> ";
			// The four placeholders are filled in order width, height, background url and link
			// target, so iPixel is passed twice. url and href go in as arguments, so a percent
			// sign inside them is not read as a format directive.
			temp  = String.format(temp,iPixel,iPixel,url,href);
		}else{
			temp = "&nbsp;";
		}
		tr += temp;
		tr += "\t\t\t</td>";
		return tr;
	}

	/**
	 * Returns an HTML page showing the first emotion image at 60% width, or an empty string when
	 * emotions_no is zero or less. Only emotions.get(0) is used whatever the count, so with
	 * emotions_no 3 the second and third entries are not shown. A positive count with an empty
	 * list makes get(0) throw IndexOutOfBoundsException, which getMessages does not catch.
	 */
	private static String GetMessageEmotionHtml(AuctionMessageInfo pAuctionMessageInfo, Float fDensity){
		String strHtml ="";

		if(pAuctionMessageInfo.emotions_no > 0){
			strHtml =" <html>";
			strHtml +="\t<head>";
			strHtml +="\t\t<style>";
			strHtml +="\t\t\thtml,body {";
			strHtml +="\t\t\tmargin: 0; padding: 0;";
			strHtml +="\t\t\t}";
			strHtml +="\t\t</style>";
			strHtml +="\t</head>";
			strHtml +="\t<body>";
			strHtml +=" \t\t<br><img src=\""+pAuctionMessageInfo.emotions.get(0)+"\" style=\"width:60%\"/>";
			strHtml +="\t</body>";
			strHtml +=" </html>";
        }
		return strHtml;
	}

	/**
	 * Fetches the app's texts: two content strings and one text for each of the three ask
	 * requests. If a key is missing, the fields after it keep whatever the new AuctionTextInfo
	 * held, because parsing stops at the JSONException.
	 */
	public static AuctionTextInfo getText() {
        SharedPreferencesUtility.mContext = mContext;
        AuctionTextInfo pAuctionTextInfo = new AuctionTextInfo();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getText", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			pAuctionTextInfo.content1   = pJSONObject.getString("content1");
			pAuctionTextInfo.content2   = pJSONObject.getString("content2");
			pAuctionTextInfo.askAuction = pJSONObject.getString("askAuction");
			pAuctionTextInfo.askWant    = pJSONObject.getString("askWant");
			pAuctionTextInfo.askRepair  = pJSONObject.getString("askRepair");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pAuctionTextInfo;
    }

	/**
	 * Fetches the unread counts for cart, talk and list, all kept as strings. code is not reset
	 * first, so a parse failure before the code key leaves the previous call's value.
	 */
	public static AuctionUnreadNoInfo getUnreadNo() {
        SharedPreferencesUtility.mContext = mContext;
        AuctionUnreadNoInfo pAuctionUnreadNoInfo = new AuctionUnreadNoInfo();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getUnreadNo", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            pAuctionUnreadNoInfo.cart = pJSONObject.getString("cart");
            pAuctionUnreadNoInfo.talk = pJSONObject.getString("talk");
            pAuctionUnreadNoInfo.list = pJSONObject.getString("list");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pAuctionUnreadNoInfo;
    }

	/**
	 * Fetches every kind as an id and name pair; no page is sent. MSG and code are both reset
	 * first, so a failure before the reply is read leaves MSG empty and code -1.
	 */
	public static List<AuctionKindInfo> getKinds() {
        SharedPreferencesUtility.mContext  = mContext;

        List<AuctionKindInfo> pList_AuctionKindInfo = new ArrayList<AuctionKindInfo>();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID()));

        MSG = "";
        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "getKinds", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            JSONArray pJSONArray = pJSONObject.getJSONArray("data");
            for(int iIndex = 0; iIndex < pJSONArray.length(); iIndex++){
                JSONObject 			pJSONArrayObject 	= pJSONArray.getJSONObject(iIndex);
                AuctionKindInfo 	pAuctionKindInfo    = new AuctionKindInfo();

                pAuctionKindInfo.id         = pJSONArrayObject.getString("id");
                pAuctionKindInfo.name       = pJSONArrayObject.getString("name");

                pList_AuctionKindInfo.add(pAuctionKindInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pList_AuctionKindInfo;
    }

	/**
	 * Asks the server to remove the cart entry with the given id, and returns the id from the
	 * reply, or an empty string when parsing fails.
	 */
	public static String removeCart(String id) {
        SharedPreferencesUtility.mContext = mContext;
		String strRes = "";
        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("id",   id));
        list_NameValuePair.add(new BasicNameValuePair("token",    SharedPreferencesUtility.getToken()));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName()));
        list_NameValuePair.add(new BasicNameValuePair("user_id",  SharedPreferencesUtility.getID()));

        try {
            String str_Res = BaseHttpPost.executePost(m_Controller, "removeCart", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(str_Res);

			MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
			if (code == -1) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}
			// id is read whatever the code, so an error reply without an id ends in the catch with
			// strRes still empty. MSG, code and ERR_MSG are already set by then.
			strRes = pJSONObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strRes;
    }

	/**
	 * Places a bid of price on good id and returns the good's details as the reply gives them. The
	 * detail fields are read even when code is -1. An error reply without them therefore returns
	 * an object holding only the fields read before the first missing key, while ERR_MSG holds the
	 * error.
	 */
	public static AuctionBidInfo setBid(String id, String price) {
        SharedPreferencesUtility.mContext = mContext;
        AuctionBidInfo pAuctionBidInfo = new AuctionBidInfo();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("id", id));
		list_NameValuePair.add(new BasicNameValuePair("price", price ));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken() ));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName() ));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID() ));

        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "setBid", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if (code == -1) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}

			pAuctionBidInfo.id           = pJSONObject.getString("id");
			pAuctionBidInfo.kind_id      = pJSONObject.getString("kind_id");
			pAuctionBidInfo.name         = pJSONObject.getString("name");
			pAuctionBidInfo.price        = pJSONObject.getString("price");
			pAuctionBidInfo.price_str    = pJSONObject.getString("price_str");
			pAuctionBidInfo.price2       = pJSONObject.getString("price2");
			pAuctionBidInfo.description  = pJSONObject.getString("description");
			pAuctionBidInfo.close_time   = pJSONObject.getString("close_time");
			pAuctionBidInfo.message_no   = pJSONObject.getString("message_no");
			JSONArray pJSONArrayImages = pJSONObject.getJSONArray("images");
			// Images are collected as in getGood, with a JSON null element stored as the text
			// null; help_text and owner are not read here.
			for (int iIndex = 0; iIndex < pJSONArrayImages.length(); iIndex++) {
				pAuctionBidInfo.images.add(pJSONArrayImages.opt(iIndex).toString());
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pAuctionBidInfo;
    }

	/**
	 * Sends yn for entry id and returns the reply's id and text. code is not reset first, and both
	 * fields are read even when the reply carries -1.
	 */
	public static AuctionFixInfo setFix(String id, String yn) {
        SharedPreferencesUtility.mContext = mContext;
        AuctionFixInfo pAuctionFixInfo = new AuctionFixInfo();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("id", id));
		list_NameValuePair.add(new BasicNameValuePair("yn", yn ));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken() ));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName() ));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID() ));

        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "setFix", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if (code == -1) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}

			pAuctionFixInfo.id     = pJSONObject.getString("id");
			pAuctionFixInfo.text   = pJSONObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pAuctionFixInfo;
    }

	/**
	 * Sends type and text for entry id, and returns the text from the reply, or an empty string
	 * when parsing fails. code is not reset first.
	 */
	public static String setAccount(String id, String type, String text) {
        SharedPreferencesUtility.mContext = mContext;
		String strRes = "";

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("id", id));
		list_NameValuePair.add(new BasicNameValuePair("type", type ));
		list_NameValuePair.add(new BasicNameValuePair("text", text ));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken() ));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName() ));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID() ));

        try {
            String str_Res = BaseHttpPost.executePost(m_Controller, "setAccount", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(str_Res);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if (code == -1) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}

			strRes = pJSONObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strRes;
    }

	/**
	 * Posts text as a message on good id and returns the stored message as the reply describes it.
	 * The reply's name is not read, so unlike the entries from getGoodMessages the returned object
	 * carries only id, image, time and text.
	 */
	public static AuctionGoodMessageInfo setGoodMessage(String id, String text) {
        SharedPreferencesUtility.mContext = mContext;
        AuctionGoodMessageInfo pAuctionGoodMessageInfo = new AuctionGoodMessageInfo();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("id", id));
        list_NameValuePair.add(new BasicNameValuePair("text", text ));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken() ));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName() ));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID() ));

        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "setGoodMessage", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");
			if (code == -1) {
				ERR_MSG = pJSONObject.getString("ERR_MSG");
			}

			pAuctionGoodMessageInfo.id    = pJSONObject.getString("id");
			pAuctionGoodMessageInfo.image = pJSONObject.getString("image");
			pAuctionGoodMessageInfo.time  = pJSONObject.getString("time");
			pAuctionGoodMessageInfo.text  = pJSONObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pAuctionGoodMessageInfo;
    }

	/**
	 * Posts a message text and returns the reply's id, image, time and text. It never reads
	 * ERR_MSG. It does not fill html, thumbs, images or emotions, and it runs none of the HTML
	 * helpers that getMessages applies.
	 */
	public static AuctionMessageInfo setMessage(String text) {
        SharedPreferencesUtility.mContext = mContext;
        AuctionMessageInfo pAuctionMessageInfo = new AuctionMessageInfo();

        List<NameValuePair> list_NameValuePair = new ArrayList<NameValuePair>();
        list_NameValuePair.add(new BasicNameValuePair("text", text ));
        list_NameValuePair.add(new BasicNameValuePair("token", SharedPreferencesUtility.getToken() ));
        list_NameValuePair.add(new BasicNameValuePair("app_name", SharedPreferencesUtility.getAppName() ));
        list_NameValuePair.add(new BasicNameValuePair("user_id", SharedPreferencesUtility.getID() ));

        code = -1;
        try {
            String strRes = BaseHttpPost.executePost(m_Controller, "setMessage", list_NameValuePair);
            JSONObject pJSONObject = new JSONObject(strRes);

            MSG  = pJSONObject.getString("MSG");
            code = pJSONObject.getInt("code");
            pAuctionMessageInfo.id    = pJSONObject.getString("id");
            pAuctionMessageInfo.image = pJSONObject.getString("image");
            pAuctionMessageInfo.time  = pJSONObject.getString("time");
            pAuctionMessageInfo.text  = pJSONObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pAuctionMessageInfo;
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns its value from the first row, or
     * null when the query gives no cursor, no row or no such column. The cursor is closed before
     * returning.
     */
    private static String getFilePathFromContentUri( Uri selectedImageUri, ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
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

}
