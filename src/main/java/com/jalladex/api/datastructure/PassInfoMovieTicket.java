/*
 * Serializable movie ticket: separate time and date strings, two names, seat location fields, QR
 * code and image, and eula, all empty by default, plus an empty logs list.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassInfoMovieTicket implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String title_image	= "";
	public String time_str		= "";
	public String date_str		= "";
	public String image			= "";
	public String name1			= "";
	public String name2			= "";
	public String section		= "";	//區域
	public String row			= "";	//排
	public String seat			= "";	//位置
	public String qrcode_image	= "";
	public String qrcode		= "";
	public String eula			= "";
	
	public List<String> logs	= new ArrayList<String>();
}
