/*
 * Serializable pass detail with the same header strings as PassInfo but only movie, group and
 * personal variant references, each null until assigned.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class PassInfoDetail implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String id			= "";
	public String status		= "";
	public String status_desc	= "";
	public String type			= "0";
	public String theme_image	= "";
	public String theme_color1	= "";
	public String theme_color2	= "";
	
	public PassInfoMovieTicket	mPassInfoMovieTicket	= null;
	public PassInfoGroupTicket	mPassInfoGroupTicket	= null;
	public PassInfoPersonal		mPassInfoPersonal 		= null;
}
