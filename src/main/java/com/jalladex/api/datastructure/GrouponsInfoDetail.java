/*
 * Serializable detail with two price strings, a type and its type_str, html and content, and image
 * URL and image text lists that stay null until set, unlike order_info, which starts as a new
 * OrderInfo.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.List;

public class GrouponsInfoDetail implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String id;
    public String title;
    public String subtitle;
    public String price1;
    public String price2;
    public String type;
    public String type_str;
    public String html;
    public String content;        
    public String order_id		= "";
    public String order_str		= "";
    
    public OrderInfo	order_info	= new OrderInfo();
    
    public List<String> images_url;
    public List<String> images_text;
    
    public String MSG;
    public String code;
}
