/*
 * Cart, talk and list values held as strings, empty by default.
 */
package com.jalladex.api.datastructure;

public class AuctionUnreadNoInfo
{
	public String cart	= "";
	public String talk	= "";
	public String list	= "";
}
