/*
 * Serializable event detail; all fields, MSG and code included, are strings with no initializer,
 * so each starts null.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class EventsInfoDetail implements Serializable
{
	private static final long serialVersionUID 	= 1L;
    public String id;
    public String title;
    public String content;
    public String url;
    public String tel;
    public String address;
    public String date;
    public String end_time;
    
    public String MSG;
    public String code;
}
