/*
 * Null-tolerant string helpers; isEmpty counts whitespace-only strings as non-empty.
 */
package com.jalnebex.service.utils;

public class StringUtils {

	public static String trimToEmpty(String srcStr) {
		return srcStr == null ? "" : srcStr.trim(); 
	}
	
	public static boolean isEmpty(String srcStr) {
		return srcStr == null || srcStr.equals("");
	}
}
