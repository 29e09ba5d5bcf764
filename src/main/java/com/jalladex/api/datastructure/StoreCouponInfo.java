/*
 * Store coupon record; price and close_time are strings, and every field defaults to empty.
 */
package com.jalladex.api.datastructure;

public class StoreCouponInfo
{
	public String id			= "";
	public String title			= "";
	public String subtitle		= "";
	public String price			= "";
	public String image			= "";
	public String close_time	= "";
	public String mode			= "";
	public String store_id		= "";
	public String sf			= "";
}
