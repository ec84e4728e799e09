/*
 * Holds three integer constants; there is no behaviour.
 */
package com.garrirel.util;

public class AppConstants {
	public static final int MAX_SAKET_W = 43;
	public static final int MAX_SAKET_E = 22;
	public static final int MAX_SAKET = 9999;
}
