package com.mibevo.core.util;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * A heap byte buffer with a position and a limit, as java.nio.ByteBuffer, whose indices are the
 * indices of array(): readers such as FixMsgParser scan array() between position and limit.
 */
public class ByteArray {

	private final byte[] data;
	private int position;
	private int limit;

	private ByteArray(byte[] data) {
		this.data = data;
		this.limit = data.length;
	}

	public static ByteArray allocate(int capacity) {
		return new ByteArray(new byte[capacity]);
	}

	public static ByteArray wrap(byte[] data) {
		return new ByteArray(data);
	}

	public byte[] array() {
		return data;
	}

	public int capacity() {
		return data.length;
	}

	public int position() {
		return position;
	}

	public ByteArray position(int position) {
		if (position < 0 || position > limit)
			throw new IllegalArgumentException("position " + position + " limit " + limit);
		this.position = position;
		return this;
	}

	public int limit() {
		return limit;
	}

	public ByteArray limit(int limit) {
		if (limit < 0 || limit > data.length)
			throw new IllegalArgumentException("limit " + limit + " capacity " + data.length);
		this.limit = limit;
		if (position > limit)
			position = limit;
		return this;
	}

	public int remaining() {
		return limit - position;
	}

	public boolean hasRemaining() {
		return position < limit;
	}

	/** Limit to the position, position to 0: what was written can be read. */
	public ByteArray flip() {
		limit = position;
		position = 0;
		return this;
	}

	/** Position 0, limit the capacity: ready to be written from the start. */
	public ByteArray clear() {
		position = 0;
		limit = data.length;
		return this;
	}

	/** Relative read; throws BufferUnderflowException at the limit. */
	public byte get() {
		if (position >= limit)
			throw new BufferUnderflowException();
		return data[position++];
	}

	public byte get(int index) {
		return data[index];
	}

	public ByteArray put(byte b) {
		if (position >= limit)
			throw new BufferOverflowException();
		data[position++] = b;
		return this;
	}

	public ByteArray put(byte[] src, int offset, int length) {
		if (length > limit - position)
			throw new BufferOverflowException();
		System.arraycopy(src, offset, data, position, length);
		position += length;
		return this;
	}

	/** Relative big-endian reads and writes. */
	public short getShort() {
		return (short) ((get() & 0xFF) << 8 | (get() & 0xFF));
	}

	public ByteArray putShort(short v) {
		put((byte) (v >> 8));
		return put((byte) v);
	}

	public int getInt() {
		return (getShort() & 0xFFFF) << 16 | (getShort() & 0xFFFF);
	}

	public ByteArray putInt(int v) {
		putShort((short) (v >> 16));
		return putShort((short) v);
	}

	public long getLong() {
		return ((long) getInt()) << 32 | (getInt() & 0xFFFFFFFFL);
	}

	public ByteArray putLong(long v) {
		putInt((int) (v >> 32));
		return putInt((int) v);
	}

	/** Writes one byte per char, with no length before it. */
	public ByteArray putString(String s) {
		int n = s.length();
		if (n > limit - position)
			throw new BufferOverflowException();
		for (int i = 0; i < n; i++)
			data[position++] = (byte) s.charAt(i);
		return this;
	}
}
