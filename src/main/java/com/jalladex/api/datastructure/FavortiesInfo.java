/*
 * Serializable entry mixing store-style fields (phone, address, three lines, scores), coupon and
 * benefit strings, and title fields; all are strings defaulting to empty, MSG and code included.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class FavortiesInfo implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String type			= "";
    public String id			= "";
    public String image			= "";
    public String name			= "";
    public String phone			= "";
    public String address		= "";
    public String line1			= "";
    public String line2			= "";
    public String line3			= "";
    public String scores		= "";
    
	public String coupon_info	= "";
	public String benefit		= "";
    
	public String title			= "";
	public String subtitle		= "";
	
	public String MSG			= "";
    public String code			= "";
}
