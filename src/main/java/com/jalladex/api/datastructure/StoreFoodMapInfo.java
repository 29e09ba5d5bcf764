/*
 * Serializable map entry; like is a boxed Boolean set to false, so it starts non-null, and every
 * string starts empty.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class StoreFoodMapInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	public String id					= "";
    public String sf					= "";
    public String store_id				= "";
    public String title					= "";
    public String subtitle				= "";
    public String image					= "";
    public Boolean like					= false;
}
