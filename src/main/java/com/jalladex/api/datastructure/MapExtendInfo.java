/*
 * Serializable id, name and image triple listed by MapsInfo, each empty by default.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class MapExtendInfo implements Serializable
{
	private static final long serialVersionUID 	= 1L;
    public String id			= "";
    public String name			= "";
    public String image			= "";
}
