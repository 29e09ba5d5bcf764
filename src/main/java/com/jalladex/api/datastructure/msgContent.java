/*
 * Result holder with code, message and success flag, defaulting to failure.
 */
package com.jalladex.api.datastructure;

public class msgContent 
{
	public int code = 0;
	public String MSG = "Default";
	public boolean bSuccess = false;  
}
