/*
 * Cart entry with empty-string defaults; actions starts as an empty list of CartActions, each
 * view, remove or pay.
 */
package com.jalladex.api.datastructure;

import java.util.ArrayList;

public class AuctionCartInfo
{
	public enum CartActions
	{
		view, remove, pay
	}
	
	public String id		= "";
	public String name		= "";
	public String status	= "";
	public String close_time= "";
	public String price		= "";
	public String price_str	= "";
	public String image		= "";
	public ArrayList<CartActions> actions = new ArrayList<CartActions>();
}
