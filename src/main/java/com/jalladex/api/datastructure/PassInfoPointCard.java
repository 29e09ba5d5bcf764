/*
 * Serializable point card: two title strings, two names, three words, description, footer and
 * eula, all empty, plus an empty logs list; unlike the other pass kinds it has no QR code fields.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassInfoPointCard implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String title_image	= "";
	public String title_str1	= "";
	public String title_str2	= "";
	public String image			= "";
	public String name1			= "";
	public String name2			= "";
	public String word1			= "";
	public String word2			= "";
	public String word3			= "";
	public String description	= "";
	public String footer_str	= "";
	public String eula			= "";
	
	public List<String> logs	= new ArrayList<String>();
}
