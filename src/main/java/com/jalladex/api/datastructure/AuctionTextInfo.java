/*
 * Five text strings, all empty by default, three of them ask entries.
 */
package com.jalladex.api.datastructure;

public class AuctionTextInfo
{
	public String content1		= "";
	public String content2		= "";
	public String askAuction	= "";
	public String askWant		= "";
	public String askRepair		= "";
}
