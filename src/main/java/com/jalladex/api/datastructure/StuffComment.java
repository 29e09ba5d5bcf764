package com.jalladex.api.datastructure;

/**
 * One comment on a good; every field defaults to an empty string.
 */
public class StuffComment 
{
	public String id		 	 = "";	// user's id
	public String name		 	 = "";	// user's name
	public String time			 = "";	// comment time
	public String image			 = "";	// user's image url
	public String content		 = "";	// comment content
}
