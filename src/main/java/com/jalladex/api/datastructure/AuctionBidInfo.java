/*
 * Auction bid record: empty-string fields and an images list of strings, empty by default, so
 * callers can append without a null check.
 */
package com.jalladex.api.datastructure;

import java.util.ArrayList;

public class AuctionBidInfo
{
	public String id			= "";
	public String kind_id		= "";
	public String name			= "";
	public String price			= "";
	public String price_str		= "";
	public String price2		= "";
	public String description	= "";
	public String close_time	= "";
	public String message_no	= "";
	public ArrayList<String> images	= new ArrayList<String>();
}
