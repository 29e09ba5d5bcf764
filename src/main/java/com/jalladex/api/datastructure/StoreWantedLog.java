/*
 * Holds line1, line2 and status strings, each empty by default.
 */
package com.jalladex.api.datastructure;

public class StoreWantedLog
{
	private static final long serialVersionUID = 1L;
    public String line1			= "";
    public String line2			= "";
    public String status		= "";
}
