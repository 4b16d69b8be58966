/*
 * Keeps longs in an array that doubles when full, starting at eight slots; clear resets only the
 * count, so the capacity stays.
 */
package com.mibevo.core.util;

import java.util.Arrays;

/**
 * A growable array of longs.
 */
public class LongArray {

	private long[] values = new long[8];
	private int size;

	public void clear() {
		size = 0;
	}

	public void add(long value) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	public int size() {
		return size;
	}

	public long get(int i) {
		if (i >= size)
			throw new IndexOutOfBoundsException(i + " of " + size);
		return values[i];
	}

	/** @return -1 when absent */
	public int indexOf(long value) {
		for (int i = 0; i < size; i++)
			if (values[i] == value)
				return i;
		return -1;
	}

	/**
	 * Copies only the first size values, so callers never see the spare slots.
	 */
	public long[] toArray() {
		return Arrays.copyOf(values, size);
	}

	@Override
	public String toString() {
		return Arrays.toString(toArray());
	}
}
