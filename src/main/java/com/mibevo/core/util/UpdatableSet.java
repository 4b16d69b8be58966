package com.mibevo.core.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A set in which adding an element equal to one it holds replaces that one.
 */
public class UpdatableSet<T> implements Iterable<T> {

	private final Map<T, T> elements = new LinkedHashMap<>();

	public void add(T element) {
		elements.remove(element);
		elements.put(element, element);
	}

	public boolean remove(T element) {
		return elements.remove(element) != null;
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return elements.keySet().iterator();
	}

	/** A read-only view. */
	public Set<T> asSet() {
		return Collections.unmodifiableSet(elements.keySet());
	}
}
