/*
 * Serializable subtitle, expire and content strings, all null until set.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class StoresInfoLBS implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String subtitle;
	public String expire;
	public String content;
}
