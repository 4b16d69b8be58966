package com.mibevo.core.tools;

/**
 * One StringBuilder per thread, for building text without allocating; callers clear it first.
 */
public class StaticStringBuilder {

	private static final ThreadLocal<StringBuilder> builder = ThreadLocal.withInitial(() -> new StringBuilder(512));

	public static StringBuilder get() {
		return builder.get();
	}
}
