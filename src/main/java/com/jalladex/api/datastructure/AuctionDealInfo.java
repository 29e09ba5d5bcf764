/*
 * Deal record whose eight string fields, log included, all default to empty.
 */
package com.jalladex.api.datastructure;

public class AuctionDealInfo
{
	public String id			= "";
	public String type			= "";
	public String name			= "";
	public String status		= "";
	public String price			= "";
	public String price_str		= "";
	public String log			= "";
	public String image			= "";
}
