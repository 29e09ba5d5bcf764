/*
 * Serializable list entry; all eight fields are strings with no initializer, so they start null.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class GrouponsInfoSimple implements Serializable
{
	private static final long serialVersionUID 	= 1L;
    public String id;
    public String image;
    public String title;
    public String summary;
    public String price1;
    public String price2;
    public String type;
    public String type_str;
}
