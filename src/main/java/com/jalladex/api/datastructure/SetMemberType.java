package com.jalladex.api.datastructure;

/**
 * Values run 1 to 8, one per setting; each must stay distinct for callers to tell them apart.
 */
public class SetMemberType
{
	public static int iName			= 1;	//change name
	public static int iPassword		= 2;	//change password
	public static int iPhoto		= 3;	//change photo	
	public static int iNotification	= 4;	//change push setting
	public static int iNewsMsg		= 5;	//change push news setting
	public static int iEmail		= 6;	//change email
	public static int iPhoneNumber	= 7; 
	public static int iDeviceUDID	= 8; 
}
