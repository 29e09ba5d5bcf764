/*
 * Serializable store list entry; every string except MSG and code defaults to empty, with coupon
 * at "0". MSG and code share one declaration and start null, and top is false by default.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class StoresInfoSimple implements Serializable
{
	private static final long serialVersionUID  = 1L;
    public String id							= "";
    public String name							= "";
    public String image							= "";
    public String scores						= "";
    public String address						= "";
    public String tel							= "";
    public String city							= "";
    public String description					= "";
    public String longitude						= "";
    public String latitude						= "";
    public String distance						= "";
    public String coupon_info					= "";
    public String line1							= "";
    public String line2							= "";
    public String line3							= "";
    public String coupon = "0";
    public String MSG, code;
    public boolean top;  
    
    public String sf = "";
}
