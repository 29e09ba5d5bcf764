/*
 * Title and content strings, both starting empty rather than null.
 */
package com.jalladex.api.datastructure;

public class AppNewsInfo
{
	public String title		= "";
	public String content	= "";
}
