package com.mibevo.core.util;

/**
 * ASCII decimal parsing and copying over byte arrays.
 */
public class ByteUtils {

	/**
	 * Reads an optionally signed ASCII decimal; an empty range is 0.
	 * @throws NumberFormatException for a byte that is not a digit
	 */
	public static long parseLong(byte[] b, int off, int len) {
		int end = off + len;
		boolean negative = false;
		if (len > 0 && (b[off] == '-' || b[off] == '+')) {
			negative = b[off] == '-';
			off++;
		}
		long v = 0;
		for (int i = off; i < end; i++) {
			int d = b[i] - '0';
			if (d < 0 || d > 9)
				throw new NumberFormatException("not a number: " + new String(b, off, end - off));
			v = v * 10 + d;
		}
		return negative ? -v : v;
	}

	public static int parseInt(byte[] b, int off, int len) {
		return (int) parseLong(b, off, len);
	}

	public static short parseShort(byte[] b, int off, int len) {
		return (short) parseLong(b, off, len);
	}

	public static void arrayCopy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}
}
