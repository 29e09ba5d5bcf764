/*
 * Serializable filter lists for stores, events and experts, each group paired with a hash string.
 * Store_IDName and Expert_IDName hold one HashMap per entry; all lists start empty while the
 * hashes, MSG and code start null.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FiltersInfo implements Serializable
{
	private static final long serialVersionUID  = 1L;
    public String MSG;
    public String code;
    
	public List<HashMap<String,String>> Store_IDName = new ArrayList<HashMap<String,String>>();
	public String Store_Hash;
	public List<String>	Store_Area				= new ArrayList<String>();
	public List<String>	Event_Name				= new ArrayList<String>();
	public List<String>	Event_Area				= new ArrayList<String>();
	public String Event_Hash;
	public List<HashMap<String,String>> Expert_IDName = new ArrayList<HashMap<String, String>>();
	public String Expert_Hash;
}
