/*
 * Pairs an id with a text string, both empty by default.
 */
package com.jalladex.api.datastructure;

public class AuctionFixInfo
{
	public String id			= "";
	public String text			= "";
}
