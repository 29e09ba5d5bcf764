/*
 * Comment record of six strings; score is a string too.
 */
package com.jalladex.api.datastructure;

public class StoreComment
{
	public String id	= "";
	public String name	= "";
	public String time	= "";
	public String image	= "";
	public String content = "";
	public String score	= "";
}
