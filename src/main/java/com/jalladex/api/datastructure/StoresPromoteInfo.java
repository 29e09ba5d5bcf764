/*
 * Serializable record of one promoted store's display fields; every string starts empty and top
 * starts false, so unassigned fields read as empty, not null.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class StoresPromoteInfo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	//基本資料
	public String id = "";
	public String image = "";	
	public String scores = "";
	public String distance = "";
	public String line1 = "";
	public String line2 = "";
	public String line3 = "";
	public String sf = "";	
	public boolean top = false;
	

}
