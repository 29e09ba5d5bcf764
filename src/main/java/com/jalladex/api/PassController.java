/*
 * Calls a remote "pass" service through BaseHttpPost.executePost and turns its JSON replies into
 * PassInfo, PassInfoDetail and PassInfoQRCode objects. Every public method first copies mContext
 * into the utility classes, then builds form parameters from the stored token, app name and user
 * id (some methods also add device version and udid), posts them with an action name, and parses
 * the reply. The reply's MSG and code are written into shared static fields that callers read
 * after the call returns. JSON errors are printed and swallowed, so callers get empty lists, null,
 * or partly filled objects instead of exceptions.
 */
package com.jalladex.api;

import android.content.Context;

import com.jalladex.api.datastructure.PassInfo;
import com.jalladex.api.datastructure.PassInfoCoupon;
import com.jalladex.api.datastructure.PassInfoDetail;
import com.jalladex.api.datastructure.PassInfoGroupTicket;
import com.jalladex.api.datastructure.PassInfoMovieTicket;
import com.jalladex.api.datastructure.PassInfoPersonal;
import com.jalladex.api.datastructure.PassInfoPointCard;
import com.jalladex.api.datastructure.PassInfoQRCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassController {

	/**
	 * Must be set before any public method runs, because each method copies it into
	 * SharedPreferencesUtility (and most also into DeviceUtility) before reading the token, app
	 * name, user id, version or udid.
	 */
	public static Context mContext;

	/**
	 * Controller name given as the first argument of every executePost call; each method supplies
	 * only its own action name.
	 */
	private static String m_Controller = "pass";
	/**
	 * Status message of the most recent request; getInfo, remove and getNewOne reset it to an
	 * empty string first, while getList and _getInfo leave the previous value in place until the
	 * reply's MSG is read.
	 */
	public static String MSG = "default";
	/**
	 * Status code of the most recent request, handled like MSG: reset to -1 by getInfo, remove and
	 * getNewOne, but left unchanged by getList and _getInfo when parsing fails before it is read.
	 */
	public static int code = 0;

	/*
	 * Pass Api
	 */

	// 取得Pass 清單
	public static List<PassInfo> getList() {

		// Copies the context into the helpers first, since the getters called while building the
		// parameters below depend on it.
		SharedPreferencesUtility.mContext = PassController.mContext;
		DeviceUtility.mContext = PassController.mContext;

		List<PassInfo> pList_PassInfoSimple = new ArrayList<PassInfo>();

		// Authentication parameters shared by most requests; getList sends no pass id, so the
		// reply lists every pass for this user.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token",
				SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",
				SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",
				SharedPreferencesUtility.getID()));
		params.add(new BasicNameValuePair("version", DeviceUtility.getVersion()));
		params.add(new BasicNameValuePair("udid", DeviceUtility.getUDID()));

		try {
			// If the reply is not valid JSON or any key read below is missing, the catch prints
			// the error and the method returns whatever list it has built so far, which may be
			// empty.
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(
					m_Controller, "getList", params));

			// A missing MSG key stops parsing here, so code also keeps its earlier value.
			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");

			JSONArray pJSONArray = pJSONObject.getJSONArray("data");
			
			// Walks the array from last to first, so the list is in reverse of the server's order:
			// data [A, B, C] becomes [C, B, A].
			for (int iIndex = pJSONArray.length() -1; iIndex >= 0; iIndex--) {
				
				JSONObject pJSONObject_PassInfo = pJSONArray
						.getJSONObject(iIndex);
				
				// GetPassInfo catches its own errors and never returns null, so an element with
				// missing keys is still added, only partly filled.
				PassInfo pPassInfo = GetPassInfo(pJSONObject_PassInfo);
				pList_PassInfoSimple.add(pPassInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pList_PassInfoSimple;
	}

	// 取得PassInfo
	public static PassInfo getInfo(String id) {

		// Same setup as getList, plus the id of the single pass to fetch.
		SharedPreferencesUtility.mContext = PassController.mContext;
		DeviceUtility.mContext = PassController.mContext;

		PassInfo pPassInfo = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token",
				SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",
				SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",
				SharedPreferencesUtility.getID()));
		params.add(new BasicNameValuePair("version", DeviceUtility.getVersion()));
		params.add(new BasicNameValuePair("udid", DeviceUtility.getUDID()));

		// Reset before the request so that a reply that cannot be parsed leaves code at -1 and MSG
		// empty rather than values from an earlier call.
		MSG = "";
		code = -1;
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(
					m_Controller, "getInfo", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");

			// The "data" object is handed to GetPassInfo, which reads the type-specific fields
			// from its nested "detail" object; if "data" is missing, the method returns null.
			JSONObject pJSONObject_PassInfo = pJSONObject
					.getJSONObject("data");

			pPassInfo = GetPassInfo(pJSONObject_PassInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfo;
	}

	/**
	 * Fills the fields every pass shares, then picks one type parser by the "type" string: "0"
	 * personal, "1" movie ticket, "2" group ticket, "3" coupon, "4" point card. Only the field for
	 * that type is assigned, and any other type string skips the detail step. If a key is missing,
	 * parsing stops at that key and the partly filled object is still returned.
	 */
	private static PassInfo GetPassInfo(JSONObject pJSONObject_PassInfo) {

		PassInfo pPassInfo = new PassInfo();
		try {

			pPassInfo.id = pJSONObject_PassInfo.getString("id");
			pPassInfo.status = pJSONObject_PassInfo.getString("status");
			pPassInfo.status_desc = pJSONObject_PassInfo
					.getString("status_desc");
			pPassInfo.type = pJSONObject_PassInfo.getString("type");

			pPassInfo.theme_image = pJSONObject_PassInfo
					.getString("theme_image");
			pPassInfo.theme_color1 = pJSONObject_PassInfo
					.getString("theme_color1");
			pPassInfo.theme_color2 = pJSONObject_PassInfo
					.getString("theme_color2");
			
			// The "detail" key is read only inside a matching branch, so a pass of an unlisted
			// type needs no "detail" object.
			if(pPassInfo.type.equals("0"))
			{
				pPassInfo.mPassInfoPersonal = GetPassInfoPersonal(pJSONObject_PassInfo.getJSONObject("detail"));
			}
			else if(pPassInfo.type.equals("1"))
			{
				pPassInfo.mPassInfoMovieTicket = GetPassInfoMovieTicket(pJSONObject_PassInfo.getJSONObject("detail"));
			}
			else if(pPassInfo.type.equals("2"))
			{
				pPassInfo.mPassInfoGroupTicket = GetPassInfoGroupTicket(pJSONObject_PassInfo.getJSONObject("detail"));
			}
			else if(pPassInfo.type.equals("3"))
			{
				pPassInfo.mPassInfoCoupon = GetPassInfoCoupon(pJSONObject_PassInfo.getJSONObject("detail"));
			}
			else if(pPassInfo.type.equals("4"))
			{
				pPassInfo.mPassInfoPointCard = GetPassInfoPointCard(pJSONObject_PassInfo.getJSONObject("detail"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfo;
	}

	// 取得PassInfoDetail
	public static PassInfoDetail _getInfo(String id) {
		// Posts the same "getInfo" action as getInfo but fills a PassInfoDetail, reading the type
		// fields straight from "data" instead of a nested "detail", and handling only types "0" to
		// "2". It sends no version or udid, sets only SharedPreferencesUtility's context, and does
		// not reset MSG or code.
		SharedPreferencesUtility.mContext = PassController.mContext;

		PassInfoDetail pPassInfoDetail = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("token",
				SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",
				SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",
				SharedPreferencesUtility.getID()));

		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(
					m_Controller, "getInfo", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");

			JSONObject pJSONObject_PassInfoDetail = pJSONObject
					.getJSONObject("data");

			// Created only after MSG, code and "data" were read, so a null result means the
			// request or those first reads failed.
			pPassInfoDetail = new PassInfoDetail();

			pPassInfoDetail.id = pJSONObject_PassInfoDetail.getString("id");
			pPassInfoDetail.status = pJSONObject_PassInfoDetail
					.getString("status");
			pPassInfoDetail.status_desc = pJSONObject_PassInfoDetail
					.getString("status_desc");
			pPassInfoDetail.type = pJSONObject_PassInfoDetail.getString("type");

			pPassInfoDetail.theme_image = pJSONObject_PassInfoDetail
					.getString("theme_image");
			pPassInfoDetail.theme_color1 = pJSONObject_PassInfoDetail
					.getString("theme_color1");
			pPassInfoDetail.theme_color2 = pJSONObject_PassInfoDetail
					.getString("theme_color2");

			if (pPassInfoDetail.type.equals("0")) {
				pPassInfoDetail.mPassInfoPersonal = GetPassInfoPersonal(pJSONObject_PassInfoDetail);
			} else if (pPassInfoDetail.type.equals("1")) {
				pPassInfoDetail.mPassInfoMovieTicket = GetPassInfoMovieTicket(pJSONObject_PassInfoDetail);
			} else if (pPassInfoDetail.type.equals("2")) {
				pPassInfoDetail.mPassInfoGroupTicket = GetPassInfoGroupTicket(pJSONObject_PassInfoDetail);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfoDetail;
	}

	/**
	 * Copies the personal pass's string fields and then its logs. A missing key stops reading at
	 * that key, so the later fields and the whole logs list stay unfilled.
	 */
	private static PassInfoPersonal GetPassInfoPersonal(
			JSONObject pJSONObject_PassInfoDetail) {

		PassInfoPersonal pPassInfoPersonal = new PassInfoPersonal();
		try {

			pPassInfoPersonal.name = pJSONObject_PassInfoDetail.getString("name");
			pPassInfoPersonal.employee_no = pJSONObject_PassInfoDetail
					.getString("employee_no");
			pPassInfoPersonal.department = pJSONObject_PassInfoDetail
					.getString("department");
			pPassInfoPersonal.image = pJSONObject_PassInfoDetail
					.getString("image");
			pPassInfoPersonal.qrcode_image = pJSONObject_PassInfoDetail
					.getString("qrcode_image");
			pPassInfoPersonal.qrcode = pJSONObject_PassInfoDetail
					.getString("qrcode");
			pPassInfoPersonal.eula = pJSONObject_PassInfoDetail.getString("eula");

			JSONArray pJSONArray = pJSONObject_PassInfoDetail
					.getJSONArray("logs");

			// Each log entry is stored through toString, so a number such as 5 is kept as "5" and
			// a nested object as its JSON text.
			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) {
				pPassInfoPersonal.logs
						.add(pJSONArray.opt(iIndex).toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfoPersonal;
	}

	/**
	 * Same pattern as GetPassInfoPersonal, with seat, schedule and name fields. The first missing
	 * key ends parsing, and the object is returned with only the fields read before it.
	 */
	private static PassInfoMovieTicket GetPassInfoMovieTicket(
			JSONObject pJSONObject_PassInfoDetail) {
		PassInfoMovieTicket pPassInfoMovieTicket = new PassInfoMovieTicket();
		try {

			pPassInfoMovieTicket.title_image = pJSONObject_PassInfoDetail
					.getString("title_image");
			pPassInfoMovieTicket.time_str = pJSONObject_PassInfoDetail
					.getString("time_str");
			pPassInfoMovieTicket.date_str = pJSONObject_PassInfoDetail
					.getString("date_str");
			pPassInfoMovieTicket.image = pJSONObject_PassInfoDetail
					.getString("image");
			pPassInfoMovieTicket.name1 = pJSONObject_PassInfoDetail
					.getString("name1");
			pPassInfoMovieTicket.name2 = pJSONObject_PassInfoDetail
					.getString("name2");
			pPassInfoMovieTicket.section = pJSONObject_PassInfoDetail
					.getString("section");
			pPassInfoMovieTicket.row = pJSONObject_PassInfoDetail
					.getString("row");
			pPassInfoMovieTicket.seat = pJSONObject_PassInfoDetail
					.getString("seat");
			pPassInfoMovieTicket.qrcode_image = pJSONObject_PassInfoDetail
					.getString("qrcode_image");
			pPassInfoMovieTicket.qrcode = pJSONObject_PassInfoDetail
					.getString("qrcode");
			pPassInfoMovieTicket.eula = pJSONObject_PassInfoDetail
					.getString("eula");

			JSONArray pJSONArray = pJSONObject_PassInfoDetail
					.getJSONArray("logs");

			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) {
				pPassInfoMovieTicket.logs
						.add(pJSONArray.opt(iIndex).toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfoMovieTicket;
	}

	/**
	 * Like GetPassInfoMovieTicket, but reads price_str where the movie ticket has time_str and
	 * date_str.
	 */
	private static PassInfoGroupTicket GetPassInfoGroupTicket(
			JSONObject pJSONObject_PassInfoDetail) {
		PassInfoGroupTicket pPassInfoGroupTicket = new PassInfoGroupTicket();
		try {

			pPassInfoGroupTicket.title_image = pJSONObject_PassInfoDetail
					.getString("title_image");
			pPassInfoGroupTicket.price_str = pJSONObject_PassInfoDetail
					.getString("price_str");
			pPassInfoGroupTicket.image = pJSONObject_PassInfoDetail
					.getString("image");
			pPassInfoGroupTicket.name1 = pJSONObject_PassInfoDetail
					.getString("name1");
			pPassInfoGroupTicket.name2 = pJSONObject_PassInfoDetail
					.getString("name2");
			pPassInfoGroupTicket.section = pJSONObject_PassInfoDetail
					.getString("section");
			pPassInfoGroupTicket.row = pJSONObject_PassInfoDetail
					.getString("row");
			pPassInfoGroupTicket.seat = pJSONObject_PassInfoDetail
					.getString("seat");
			pPassInfoGroupTicket.qrcode_image = pJSONObject_PassInfoDetail
					.getString("qrcode_image");
			pPassInfoGroupTicket.qrcode = pJSONObject_PassInfoDetail
					.getString("qrcode");
			pPassInfoGroupTicket.eula = pJSONObject_PassInfoDetail
					.getString("eula");

			JSONArray pJSONArray = pJSONObject_PassInfoDetail
					.getJSONArray("logs");

			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) {
				pPassInfoGroupTicket.logs
						.add(pJSONArray.opt(iIndex).toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfoGroupTicket;
	}

	/**
	 * Reads a coupon's title, names, three word fields, QR code data, eula and logs in that order;
	 * the first missing key ends parsing.
	 */
	private static PassInfoCoupon GetPassInfoCoupon(
			JSONObject pJSONObject_PassInfoDetail) {

		PassInfoCoupon pPassInfoCoupon = new PassInfoCoupon();

		try {

			pPassInfoCoupon.title_image = pJSONObject_PassInfoDetail
					.getString("title_image");
			pPassInfoCoupon.title_str = pJSONObject_PassInfoDetail
					.getString("title_str");
			pPassInfoCoupon.image = pJSONObject_PassInfoDetail
					.getString("image");
			pPassInfoCoupon.name1 = pJSONObject_PassInfoDetail
					.getString("name1");
			pPassInfoCoupon.name2 = pJSONObject_PassInfoDetail
					.getString("name2");
			pPassInfoCoupon.word1 = pJSONObject_PassInfoDetail
					.getString("word1");
			pPassInfoCoupon.word2 = pJSONObject_PassInfoDetail
					.getString("word2");
			pPassInfoCoupon.word3 = pJSONObject_PassInfoDetail
					.getString("word3");
			pPassInfoCoupon.qrcode_image = pJSONObject_PassInfoDetail
					.getString("qrcode_image");
			pPassInfoCoupon.qrcode = pJSONObject_PassInfoDetail
					.getString("qrcode");
			pPassInfoCoupon.eula = pJSONObject_PassInfoDetail
					.getString("eula");

			
			JSONArray pJSONArray = pJSONObject_PassInfoDetail
					.getJSONArray("logs");

			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) {
				pPassInfoCoupon.logs
						.add(pJSONArray.opt(iIndex).toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfoCoupon;
	}
	
	/**
	 * Point cards carry no QR code fields; instead this parser reads two title strings, a
	 * description and footer_str before the eula and logs.
	 */
	private static PassInfoPointCard GetPassInfoPointCard(
			JSONObject pJSONObject_PassInfoDetail) {

		PassInfoPointCard pPassInfoPointCard = new PassInfoPointCard();
		
		try {

			pPassInfoPointCard.title_image = pJSONObject_PassInfoDetail
					.getString("title_image");
			pPassInfoPointCard.title_str1 = pJSONObject_PassInfoDetail
					.getString("title_str1");
			pPassInfoPointCard.title_str2 = pJSONObject_PassInfoDetail
					.getString("title_str2");			
			pPassInfoPointCard.image = pJSONObject_PassInfoDetail
					.getString("image");
			pPassInfoPointCard.name1 = pJSONObject_PassInfoDetail
					.getString("name1");
			pPassInfoPointCard.name2 = pJSONObject_PassInfoDetail
					.getString("name2");
			pPassInfoPointCard.word1 = pJSONObject_PassInfoDetail
					.getString("word1");
			pPassInfoPointCard.word2 = pJSONObject_PassInfoDetail
					.getString("word2");
			pPassInfoPointCard.word3 = pJSONObject_PassInfoDetail
					.getString("word3");
			pPassInfoPointCard.description = pJSONObject_PassInfoDetail
					.getString("description");
			pPassInfoPointCard.footer_str = pJSONObject_PassInfoDetail
					.getString("footer_str");	
			pPassInfoPointCard.eula = pJSONObject_PassInfoDetail
					.getString("eula");
			
			JSONArray pJSONArray = pJSONObject_PassInfoDetail
					.getJSONArray("logs");

			for (int iIndex = 0; iIndex < pJSONArray.length(); iIndex++) {
				pPassInfoPointCard.logs
						.add(pJSONArray.opt(iIndex).toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfoPointCard;
	}
	

	// 移除該票卷
	public static void remove(String id, String type) {
		// Sends no version or udid and returns nothing; callers learn the outcome only from MSG
		// and code.
		SharedPreferencesUtility.mContext = PassController.mContext;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("token",
				SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",
				SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",
				SharedPreferencesUtility.getID()));

		// Reset so that an unparseable reply leaves code at -1, the same value the server uses for
		// an error below.
		MSG = "";
		code = -1;
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(
					m_Controller, "remove", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");

			// When the server reports -1, its ERR_MSG is appended to MSG with no separator: MSG
			// "fail" and ERR_MSG "bad id" give "failbad id". If ERR_MSG is missing, MSG keeps only
			// the server's message.
			if (code == -1) {
				MSG += pJSONObject.getString("ERR_MSG");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 取得新的 QR Code
	public static PassInfoQRCode getNewOne(String id, String type) {

		// Asks the server for a fresh QR code for one pass, identified by id and type, with the
		// full set of authentication and device parameters.
		SharedPreferencesUtility.mContext = PassController.mContext;
		DeviceUtility.mContext = PassController.mContext;
		
		PassInfoQRCode pPassInfoQRCode = null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("token",
				SharedPreferencesUtility.getToken()));
		params.add(new BasicNameValuePair("app_name",
				SharedPreferencesUtility.getAppName()));
		params.add(new BasicNameValuePair("user_id",
				SharedPreferencesUtility.getID()));
		params.add(new BasicNameValuePair("version", DeviceUtility.getVersion()));
		params.add(new BasicNameValuePair("udid", DeviceUtility.getUDID()));

		// Reset so that a failed request leaves code at -1 and the method returns null.
		MSG = "";
		code = -1;
		try {
			JSONObject pJSONObject = new JSONObject(BaseHttpPost.executePost(
					m_Controller, "getNewOne", params));

			MSG = pJSONObject.getString("MSG");
			code = pJSONObject.getInt("code");

			// Created only after MSG and code were read. The QR fields come from the top level of
			// the reply, not from a "data" object, and a missing key leaves the object partly
			// filled but still returned.
			pPassInfoQRCode = new PassInfoQRCode();
			pPassInfoQRCode.qrcode_image = pJSONObject.getString("qrcode_image");
			pPassInfoQRCode.qrcode = pJSONObject.getString("qrcode");
			pPassInfoQRCode.id = pJSONObject.getString("id");
			pPassInfoQRCode.type = pJSONObject.getString("type");
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pPassInfoQRCode;
	}

}
