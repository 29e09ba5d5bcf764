/*
 * Serializable full store record. Coordinates, scores and favorited are strings; coupon defaults
 * to "0" rather than empty, MSG to "default" and code to "0", and list_StoresInfoLBS starts as an
 * empty list of StoresInfoLBS entries.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoresInfoDetail implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String id					= "";
    public String name					= "";
    public String address				= "";
    public String tel					= "";
    public String latitude				= "";
    public String longitude				= "";
    public String image					= "";
    public String coupon_info			= "";
    public String scores				= "";
    public String description			= "";
    public String favorited				= "";
    public String line1					= "";
    public String line2					= "";
    public String line3					= "";
    public String coupon				= "0";
    public String image_cover			= "";
    
    public List<StoresInfoLBS> list_StoresInfoLBS = new ArrayList<StoresInfoLBS>();
    
    public String MSG 			= "default";
    public String code			= "0";
}
