/*
 * Seven string fields, all null until set, dates included as strings.
 */
package com.jalladex.api.datastructure;

public class Benefit
{
    public String	id;
    public String	created;
    public String	modified;
    public String	start_date;
    public String	end_date;
    public String	name;
    public String	description;
}
