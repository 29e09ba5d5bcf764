/*
 * Serializable store entry with scores and distance as strings, three text lines, an sf string,
 * and a top flag that defaults to false.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class StoresFoodPrizeInfo implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String id			= "";
    public String image			= "";
        
    public String scores		= "";
    public String distance		= "";
    
    public String line1			= "";
    public String line2			= "";
    public String line3			= "";
    
    public boolean top;   
    
    public String sf = "";
}
