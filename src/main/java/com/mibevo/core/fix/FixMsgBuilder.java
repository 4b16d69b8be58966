package com.mibevo.core.fix;

import com.mibevo.core.fix.types.FixUTCTimestamp;
import com.mibevo.core.util.ByteArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Writes the body of a FIX message, field after field in call order as tag=value and byte 1,
 * MsgType (35) first. frameMessage then puts BeginString (8) and BodyLength (9) before it and
 * CheckSum (10) after it. clear() starts the next message.
 */
public class FixMsgBuilder {

	private static final byte SOH = 1;

	private byte[] body;
	private int length;
	private final FixUTCTimestamp timestamp;

	/**
	 * @param capacity the body size to start with; it grows when needed
	 * @param useMillis whether putTime writes milliseconds
	 */
	public FixMsgBuilder(int capacity, boolean useMillis) {
		body = new byte[capacity];
		timestamp = new FixUTCTimestamp(useMillis);
	}

	public void clear() {
		length = 0;
	}

	public void put(short tag, byte[] value) {
		put(tag, value, 0, (short) value.length);
	}

	public void put(short tag, byte[] value, int offset, short len) {
		tag(tag);
		ensure(len + 1);
		System.arraycopy(value, offset, body, length, len);
		length += len;
		body[length++] = SOH;
	}

	public void putString(short tag, String value) {
		tag(tag);
		ascii(value);
		append(SOH);
	}

	public void putInt(short tag, int value) {
		putString(tag, Integer.toString(value));
	}

	public void putShort(short tag, short value) {
		putString(tag, Short.toString(value));
	}

	/** Writes the byte as one character: (byte)'Y' gives Y. */
	public void putByte(short tag, byte value) {
		tag(tag);
		append(value);
		append(SOH);
	}

	/** Writes a UTC timestamp, yyyyMMdd-HH:mm:ss with .SSS when built with milliseconds. */
	public void putTime(short tag, long millis) {
		putString(tag, timestamp.format(millis));
	}

	/** Writes a UTC date, yyyyMMdd. */
	public void putDate(short tag, long millis) {
		putString(tag, timestamp.formatDate(millis));
	}

	/** Whether a field with the tag has been written since clear(). */
	public boolean contains(short tag) {
		byte[] field = (tag + "=").getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i + field.length <= length; i++)
			if ((i == 0 || body[i - 1] == SOH) && Arrays.equals(body, i, i + field.length, field, 0, field.length))
				return true;
		return false;
	}

	/**
	 * Frames the body written since clear().
	 * @param fixVersion "44" for FIX.4.4, or the BeginString itself
	 * @return a new buffer holding the whole message, from position 0 to its limit
	 */
	public ByteArray frameMessage(String fixVersion) {
		String begin = fixVersion.startsWith("FIX") ? fixVersion
				: "FIX." + fixVersion.charAt(0) + "." + fixVersion.substring(1);
		String head = "8=" + begin + "\u00019=" + length + "\u0001";
		ByteArray msg = ByteArray.allocate(head.length() + length + 7);
		msg.putString(head).put(body, 0, length);
		int sum = 0;
		for (int i = 0; i < msg.position(); i++)
			sum += msg.array()[i];
		msg.putString("10=" + String.format("%03d", sum & 0xFF) + "\u0001");
		return msg.flip();
	}

	private void tag(short tag) {
		ascii(Short.toString(tag));
		append((byte) '=');
	}

	private void ascii(String s) {
		ensure(s.length());
		for (int i = 0; i < s.length(); i++)
			body[length++] = (byte) s.charAt(i);
	}

	private void append(byte b) {
		ensure(1);
		body[length++] = b;
	}

	private void ensure(int more) {
		if (length + more > body.length)
			body = Arrays.copyOf(body, Math.max(body.length * 2, length + more));
	}
}
