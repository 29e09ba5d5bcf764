/*
 * String codes "1" to "12" for store meta types; being Strings, they must be matched with equals
 * rather than ==.
 */
package com.jalladex.api.datastructure;

public class StoreMetaType 
{
	/*
	 * 2: 今日優惠
     * 3: 暫時優惠
     * 4: 活動特惠
     * 5: 新店名單
     * 9: 危險名單 
     * 10: 暫停營業
 	 * 11: 搬遷聲明
 	 * 12: 地址有誤
	 */
	
	public static String Rest 					= "1";
	public static String Bonus_Today 			= "2";
	public static String Bonus_Temporarily 		= "3";
	public static String Bonus_SpecialActivity	= "4";
	public static String New_Store				= "5";
	/**
	 * Codes "6" to "8", like "1", have no entry in the block comment above.
	 */
	public static String JOJO_CheckIn			= "6";
	public static String JOJO_Help				= "7";
	public static String JOJO_Nova				= "8";
	public static String Danger					= "9";
	public static String Disappear_Closed		= "10";
	public static String Disappear_Moved		= "11";
	public static String Disappear_AddressError	= "12";	
}
