/*
 * Auction ask record of string fields defaulting to empty, plus an actions list of AskActions
 * values that starts empty.
 */
package com.jalladex.api.datastructure;

import java.util.ArrayList;

public class AuctionAskInfo
{
	public enum AskActions 
	{
		view, fix, donotfix, contact, account
	}
	public String	id				= "";
	public String	name			= "";
	public String	type			= "";
	public String	status			= "";
	public String	price			= "";
	public String	price_str		= "";
	public String	image			= "";
	public ArrayList<AskActions> actions	= new ArrayList<AskActions>();
}
