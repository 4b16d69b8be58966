/*
 * Factories for an empty HashSet and an empty UpdatableSet, with the element type inferred at the
 * call.
 */
package com.mibevo.core.util.collections;

import com.mibevo.core.util.UpdatableSet;

import java.util.HashSet;

public class Sets {

	public static <T> HashSet<T> newHashSet() {
		return new HashSet<>();
	}

	public static <T> UpdatableSet<T> newUpdatableSet() {
		return new UpdatableSet<>();
	}
}
