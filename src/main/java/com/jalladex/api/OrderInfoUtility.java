/*
 * Converts an order JSON object into an OrderInfo, with one OrderInfoColumn for each element of
 * its columns array. Both methods catch JSONException themselves, so a malformed field yields a
 * partly filled object instead of an exception.
 */
package com.jalladex.api;

import com.jalladex.api.datastructure.OrderInfo;
import com.jalladex.api.datastructure.OrderInfoColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoUtility {
	
	
	public static OrderInfo Get_OrderInfo(JSONObject pJSONObject){
		OrderInfo pOrderInfo = new OrderInfo();
		try{
			 // Columns are parsed first, so a missing or bad columns array also leaves id, html,
			 // status and the other scalar fields unset.
			 JSONArray pJSONArray = pJSONObject.getJSONArray("columns");
			 for(int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				 pOrderInfo.columns.add(Get_OrderInfoColumn(pJSONArray.getJSONObject(iIndex)));
			 }
			 
			 pOrderInfo.id = pJSONObject.getString("id");
			 pOrderInfo.html = pJSONObject.getString("html");
			 pOrderInfo.btn_str = pJSONObject.getString("btn_str");
			 pOrderInfo.status = pJSONObject.getString("status");
			 pOrderInfo.misc = pJSONObject.getString("misc");
			 pOrderInfo.status_desc = pJSONObject.getString("status_desc");		 
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
		
		return pOrderInfo;
	}
	
	
	private static OrderInfoColumn Get_OrderInfoColumn(JSONObject pJSONObject){
		OrderInfoColumn pOrderInfoColumn = new OrderInfoColumn();
		try{
			pOrderInfoColumn.hint = pJSONObject.getString("hint");
			pOrderInfoColumn.name_str = pJSONObject.getString("name_str");
			pOrderInfoColumn.defaultValue = pJSONObject.getString("default");
			pOrderInfoColumn.required = pJSONObject.getString("required");
			pOrderInfoColumn.type = pJSONObject.getString("type");
			JSONArray pJSONArray = pJSONObject.getJSONArray("options");
			for(int iIndex=0;iIndex<pJSONArray.length();iIndex++){
				// opt(i).toString() accepts options of any JSON type; for example, a number 3
				// becomes "3".
				pOrderInfoColumn.options.add(pJSONArray.opt(iIndex).toString());
			}
			// Read last, so any earlier missing field leaves name unset.
			pOrderInfoColumn.name = pJSONObject.getString("name");
		}catch(JSONException e){
			 e.printStackTrace();
		 }
		return pOrderInfoColumn;
	}
}
