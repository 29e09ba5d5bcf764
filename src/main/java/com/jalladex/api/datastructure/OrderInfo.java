/*
 * Serializable order record; its string fields start null while columns starts as an empty list of
 * OrderInfoColumn.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String btn_str;
	public String status;
	public String status_desc;
	public String misc;
	public String html;
	public List<OrderInfoColumn>	columns	= new ArrayList<OrderInfoColumn>();
}
