/*
 * Serializable coupon pass content: title, image, two names, three words, a QR code string and
 * image, and eula, all empty by default, plus an initially empty logs list.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassInfoCoupon implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String title_image	= "";
	public String title_str		= "";
	public String image			= "";
	public String name1			= "";
	public String name2			= "";
	public String word1			= "";
	public String word2			= "";
	public String word3			= "";
	public String qrcode_image	= "";
	public String qrcode		= "";
	public String eula			= "";
	
	public List<String> logs	= new ArrayList<String>();
}
