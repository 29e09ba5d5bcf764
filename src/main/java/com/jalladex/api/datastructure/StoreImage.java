/*
 * Image record with original and thumbnail strings, all null until set.
 */
package com.jalladex.api.datastructure;

public class StoreImage
{
	public String id;          
	public String image_org;     
	public String image_thumb;   
	public String refs;
	public String description;
}
