/*
 * List-level summary of an auction good: six strings, empty by default.
 */
package com.jalladex.api.datastructure;

public class AuctionGoodInfoSimple
{
	public String id			= "";
	public String kind_id		= "";
	public String name			= "";
	public String price			= "";
	public String price_str		= "";
	public String image			= "";
}
