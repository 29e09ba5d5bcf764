/*
 * Serializable pass with theme strings, type defaulting to "0", and five variant references
 * (movie, group, coupon, point card, personal), each null until assigned.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class PassInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String id			= "";
	public String status		= "";
	public String status_desc	= "";
	public String type			= "0";
	public String theme_image	= "";
	public String theme_color1	= "";
	public String theme_color2	= "";
	public PassInfoMovieTicket	mPassInfoMovieTicket		= null;
	public PassInfoGroupTicket	mPassInfoGroupTicket		= null;
	public PassInfoCoupon		mPassInfoCoupon				= null;
	public PassInfoPointCard	mPassInfoPointCard			= null;
	public PassInfoPersonal		mPassInfoPersonal			= null;
}
