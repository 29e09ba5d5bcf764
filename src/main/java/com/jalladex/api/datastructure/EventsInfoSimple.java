/*
 * Event list entry of five strings, each empty by default.
 */
package com.jalladex.api.datastructure;

public class EventsInfoSimple 
{
    public String id			= "";
    public String title			= "";
    public String summary		= "";
    public String kind			= "";
    public String date			= "";
}
