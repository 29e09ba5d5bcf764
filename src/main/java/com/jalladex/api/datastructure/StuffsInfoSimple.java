package com.jalladex.api.datastructure;

import java.io.Serializable;

/**
 * List-row form of a good; favorited uses the same "1"/"0" strings as StuffsInfoDetail.
 */
public class StuffsInfoSimple implements Serializable   
{
	private static final long serialVersionUID = 1L;
	
	//基本資料
	public String id = "";				// good's id 
	public String title = "";			// good's title
	public String subtitle = "";		// good's subtitle
	public String favorited = "0";      // favorite: 1, unfavorited: 0	
	public String image = "";			// good's image url
	public String MSG = "default";
	public String code = "0";
	
}
