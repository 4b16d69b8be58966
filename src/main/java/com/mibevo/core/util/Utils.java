package com.mibevo.core.util;

import java.util.Collection;
import java.util.StringJoiner;

/**
 * Small text helpers.
 */
public final class Utils {

	/** The elements' texts joined by commas. */
	public static String collectionToCSV(Collection<?> values) {
		StringJoiner csv = new StringJoiner(",");
		for (Object value : values)
			csv.add(String.valueOf(value));
		return csv.toString();
	}

	private Utils() {
	}
}
