package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of one good. Strings start empty, except favorited and code, which start as "0", and
 * MSG, which starts as "default".
 */
public class StuffsInfoDetail implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	//基本資訊
	public String id			 	= "";	// good's id
	public String title		 	    = "";	// store's title
	public String subtitle		 	= "";	// store's subtitle
	public String description		= "";	// store's description
	/**
	 * Kept as the string "1" or "0", not as a boolean.
	 */
	public String favorited  		= "0";  // favorite: 1, unfavorited: 0	
	public String forsale           = "";
	public String price         	= "";	// good's price
	/**
	 * Lists start empty rather than null, so an unfilled record can be iterated without a check.
	 */
	public List<String> images   	= new ArrayList<String>();  // good's image url list
	public List<StuffComment> comments   	= new ArrayList<StuffComment>();  // comment list of good
	public String MSG        = "default";	
	public String code              = "0";
	
	public String order_id  = "";			// order id
	public String order_str = "";  			// item list in the URL format (item_id, quantity)
	public OrderInfo order_info  = new OrderInfo();  // order information
	
}
