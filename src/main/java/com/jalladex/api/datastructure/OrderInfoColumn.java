/*
 * Serializable description of one order column: name starts null, the other strings, required and
 * defaultValue included, start empty, and options is an empty list.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfoColumn implements Serializable
{
	private static final long serialVersionUID = 1L;
    public String name;
    public String name_str 		= "";
    public String hint 			= "";
    public String required 		= "";
    public String type			= "";
    public String defaultValue 	= "";
    public List<String> options 	= new ArrayList<String>();
}
