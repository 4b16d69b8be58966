package com.mibevo.core.applications.gateways.atdl;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over an array of pairs; set() starts it again on another array.
 */
public class TagValueIterator implements Iterator<TagValuePair> {

	private TagValuePair[] pairs = new TagValuePair[0];
	private int next;

	public void set(TagValuePair[] pairs) {
		this.pairs = pairs;
		next = 0;
	}

	@Override
	public boolean hasNext() {
		return next < pairs.length;
	}

	@Override
	public TagValuePair next() {
		if (!hasNext())
			throw new NoSuchElementException();
		return pairs[next++];
	}
}
