package com.mibevo.core.util;

/**
 * Argument and state checks.
 */
public class PreConditions {

	/** @throws NullPointerException for null */
	public static <T> T checkNotNull(T value) {
		if (value == null)
			throw new NullPointerException();
		return value;
	}

	/** @throws NullPointerException with the message, for null */
	public static <T> T checkNotNull(T value, String message) {
		if (value == null)
			throw new NullPointerException(message);
		return value;
	}

	/** @throws IllegalStateException when the state is false */
	public static void checkState(boolean state) {
		if (!state)
			throw new IllegalStateException();
	}

	/** @throws IllegalArgumentException for null */
	public static void require(Object value) {
		if (value == null)
			throw new IllegalArgumentException("required value missing");
	}
}
