/*
 * Plain holder of type, id and image strings, all null until assigned.
 */
package com.jalladex.api.datastructure;

public class ADsInfo
{
	public String type;
	public String id;
	public String image;
}
