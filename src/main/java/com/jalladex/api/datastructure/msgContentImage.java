/*
 * Result holder adding an image string; fields start at 0, null, false.
 */
package com.jalladex.api.datastructure;

public class msgContentImage 
{
	public int code;
	public String MSG;		
	public String image;
	public boolean bSuccess;  
}
