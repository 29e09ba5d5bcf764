/*
 * User comment record; like is an int defaulting to 0, the rest empty strings.
 */
package com.jalladex.api.datastructure;

public class StoreUserComment
{
	public String id	= "";
	public String store_id	= "";
	public String sf = "";
	public String image	= "";
	public String score	= "";
	public int like;
	public String title = "";
	public String content = "";
}
