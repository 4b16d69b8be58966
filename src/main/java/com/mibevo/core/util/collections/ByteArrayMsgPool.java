package com.mibevo.core.util.collections;

import com.mibevo.core.util.ByteArray;

import java.util.ArrayDeque;

/**
 * Buffers big enough for any core message. A buffer that is not returned is simply left to the
 * garbage collector.
 */
public class ByteArrayMsgPool {

	public static final int MESSAGE_CAPACITY = 65536;

	private final ArrayDeque<ByteArray> free = new ArrayDeque<>();

	/** A cleared buffer: position 0, limit its capacity. */
	public synchronized ByteArray getByteArray() {
		ByteArray b = free.poll();
		return b != null ? b.clear() : ByteArray.allocate(MESSAGE_CAPACITY);
	}

	public synchronized void returnByteArray(ByteArray b) {
		free.push(b);
	}
}
