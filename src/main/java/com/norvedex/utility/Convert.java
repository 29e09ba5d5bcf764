package com.norvedex.utility;

/**
 * Unit conversions for map coordinates.
 */
public class Convert {

	/** Degrees to whole micro-degrees (degrees x 1e6, rounded). */
	public static int asMicroDegrees(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}
}
