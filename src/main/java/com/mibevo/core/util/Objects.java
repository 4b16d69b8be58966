/*
 * Delegates to java.util.Objects: two nulls are equal, and null hashes to 0.
 */
package com.mibevo.core.util;

/**
 * Null-safe equality and hash codes.
 */
public class Objects {

	public static boolean equals(Object a, Object b) {
		return java.util.Objects.equals(a, b);
	}

	public static int hashCode(Object o) {
		return java.util.Objects.hashCode(o);
	}
}
