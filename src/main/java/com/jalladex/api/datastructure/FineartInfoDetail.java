/*
 * Serializable detail with next and previous ids and titles; order_id and order_str start empty,
 * order_info starts as a new OrderInfo, and the rest start null.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class FineartInfoDetail implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String id;
    public String title;
    public String next_title;
    public String next_id;
    public String prev_title;
    public String prev_id;
    public String content;
    public String order_id				= "";
    public String order_str				= "";
    public OrderInfo	order_info		= new OrderInfo();
    
    public String MSG;
    public String code;
}
