/*
 * One message: id, name, image, time and text, all empty strings.
 */
package com.jalladex.api.datastructure;

public class AuctionGoodMessageInfo
{
	public String id	= "";
	public String name	= "";
	public String image	= "";
	public String time	= "";
	public String text	= "";
}
