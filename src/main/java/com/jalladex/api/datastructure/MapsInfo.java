/*
 * Serializable map state: coordinates default to the string "0", counter to 0, and
 * mListMapExtendInfo to an empty list; nothing here ties counter to the list size.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapsInfo implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	
	public String latitude						= "0";
    public String longitude						= "0";
    
    public int counter							= 0;
    public String image1						= "";
    public String image2						= "";
    public List<MapExtendInfo> mListMapExtendInfo = new ArrayList<MapExtendInfo>();
    
    public String time							= "20130101000000";
}
