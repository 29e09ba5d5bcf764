/*
 * An id and name pair, both empty strings by default.
 */
package com.jalladex.api.datastructure;

public class AuctionKindInfo
{
	public String id	= "";
	public String name	= "";
}
