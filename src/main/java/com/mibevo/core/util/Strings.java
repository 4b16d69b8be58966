/*
 * Tests whether a string is null or has length zero.
 */
package com.mibevo.core.util;

public class Strings {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotNullOrEmpty(String s) {
		return !isNullOrEmpty(s);
	}
}
