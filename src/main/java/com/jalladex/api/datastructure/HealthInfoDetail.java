/*
 * Serializable article detail; only order_id, order_str (empty) and order_info (new OrderInfo) are
 * initialized, so the id, title, neighbour links and content start null.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class HealthInfoDetail implements Serializable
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
