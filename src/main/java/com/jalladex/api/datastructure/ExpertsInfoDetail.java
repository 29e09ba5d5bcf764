/*
 * Serializable expert article with ids and titles of the next and previous entries; order_info
 * starts as a fresh OrderInfo, so a new instance never has it null.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class ExpertsInfoDetail implements Serializable
{
	private static final long serialVersionUID 	= 1L;
    public String id;
    public String title;
    public String next_title;
    public String next_id;
    public String prev_title;
    public String prev_id;
    public String content						= "";
    public String order_id						= "";
    public String order_str						= "";
    public OrderInfo	order_info				= new OrderInfo();
    
    public String MSG;
    public String code;
}
