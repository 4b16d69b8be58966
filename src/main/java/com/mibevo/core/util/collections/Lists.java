/*
 * A factory for an empty, mutable ArrayList whose element type is inferred.
 */
package com.mibevo.core.util.collections;

import java.util.ArrayList;

public class Lists {

	public static <T> ArrayList<T> newArrayList() {
		return new ArrayList<>();
	}
}
