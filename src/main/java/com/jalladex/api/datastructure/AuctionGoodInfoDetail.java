/*
 * Serializable detail record of an auction good; its fields default to empty except message_no and
 * owner.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;

public class AuctionGoodInfoDetail implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String id			= "";
	public String kind_id		= "";
	public String name			= "";
	public String price			= "";
	public String price_str		= "";
	public String price2		= "";
	public String description	= "";
	public String close_time	= "";
	/**
	 * Defaults to the string "0", not empty, unlike its neighbours.
	 */
	public String message_no	= "0";
	public ArrayList<String> images	= new ArrayList<String>();
	public String help_text		= "";
	/**
	 * An int, not a string, holding -1 until set.
	 */
	public int owner			= -1;
}
