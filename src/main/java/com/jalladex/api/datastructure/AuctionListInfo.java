/*
 * Groups ask, cart and deal lists, each empty by default, under a Type string that starts empty.
 */
package com.jalladex.api.datastructure;

import java.util.ArrayList;

public class AuctionListInfo
{
	public String Type											= "";
	public ArrayList<AuctionAskInfo>	mAuctionAskInfo			= new ArrayList<AuctionAskInfo>();
	public ArrayList<AuctionCartInfo>	mAuctionCartInfo		= new ArrayList<AuctionCartInfo>();
	public ArrayList<AuctionDealInfo>	mAuctionDealInfo		= new ArrayList<AuctionDealInfo>();
}
