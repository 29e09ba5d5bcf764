/*
 * Static int codes 1 to 4, one per page kind, compared by value.
 */
package com.jalladex.api.datastructure;

public class ADPage
{
	public static int iThemePavilions		= 1;
	public static int iContractedStore		= 2;
	public static int iGoodStuff			= 3;
	public static int iExpertDiary			= 4;
}
