package com.mibevo.core.messages;

import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Writes one core message into a buffer. The wire format, shared by every application on the core
 * bus, is written down here once; MessageParser reads it.
 *
 * <pre>
 * Header, 28 bytes, big-endian:
 *   0  short   length of the whole message, header included (unsigned, at most 65535)
 *   2  short   message type; its top bit (0x8000) marks a part of a transaction.
 *              The group is the type without that bit, shifted right by 8: 82 reference data,
 *              80 options, 74 PTA, 116 transaction control (29697 start, 29698 end, 29699 cancel)
 *   4  16 bytes sender id, ASCII, padded with byte 0
 *   20 int     sequence number, given by the core server (0 until then)
 *   24 int     transaction id, -1 when the message is not part of a transaction
 * Body, fields one after another until the length:
 *   short tag, one byte data type, then the value:
 *   'S' string   short byte count, then UTF-8
 *   'I' int      4 bytes
 *   'L' long     8 bytes
 *   'B' boolean  1 byte, 1 or 0
 *   'F' price    short byte count, then the decimal text of an FXAPrice ("NaN" for NaN)
 * </pre>
 *
 * A null value writes no field. A message too big for one buffer is sent as a transaction: a start
 * (29697), parts each with whole fields, and an end (29698), all marked with one transaction id;
 * the receiver reads the parts' fields in order as one message of the parts' type.
 */
public class MessageBuilder {

	public static final int HEADER_LENGTH = 28;
	public static final int SENDER_LENGTH = 16;
	public static final int SENDER_OFFSET = 4;
	public static final int SEQUENCE_OFFSET = 20;
	public static final int TRANSACTION_OFFSET = 24;
	public static final short TRANSACTION_PART = (short) 0x8000;

	public static final byte STRING = 'S';
	public static final byte INT = 'I';
	public static final byte LONG = 'L';
	public static final byte BOOLEAN = 'B';
	public static final byte PRICE = 'F';

	private final String sender;
	private final byte[] senderField;
	private ByteArray buffer;

	public MessageBuilder(String sender) {
		this.sender = sender;
		this.senderField = senderId(sender).getBytes(StandardCharsets.US_ASCII);
	}

	/** The sender id as the header holds it: cut or padded with character 0 to 16 characters. */
	public static String senderId(String sender) {
		return new String(Arrays.copyOf(sender.toCharArray(), SENDER_LENGTH));
	}

	public String getSender() {
		return sender;
	}

	/** The buffer that the next message is written into, from its index 0. */
	public void setBuffer(ByteArray buffer) {
		this.buffer = buffer;
	}

	public ByteArray getBuffer() {
		return buffer;
	}

	/** Starts a message of the given type at index 0 of the buffer. */
	public void reset(short type) {
		if (buffer == null)
			buffer = ByteArray.allocate(65536);
		buffer.clear();
		buffer.putShort((short) 0).putShort(type).put(senderField, 0, SENDER_LENGTH).putInt(0).putInt(-1);
	}

	/** setBuffer, then reset. */
	public void setBufferAndClear(ByteArray buffer, short type) {
		setBuffer(buffer);
		reset(type);
	}

	/** The same as reset. */
	public void clear(short type) {
		reset(type);
	}

	/** Marks the message being built as a part of transaction id. */
	public void setTransactionId(int id) {
		byte[] a = buffer.array();
		a[2] |= (byte) 0x80;
		writeInt(a, TRANSACTION_OFFSET, id);
	}

	public void put(short tag, String value) {
		if (value == null)
			return;
		putText(tag, STRING, value.getBytes(StandardCharsets.UTF_8));
	}

	public void put(short tag, int value) {
		buffer.putShort(tag).put(INT).putInt(value);
	}

	public void put(short tag, long value) {
		buffer.putShort(tag).put(LONG).putLong(value);
	}

	public void put(short tag, boolean value) {
		buffer.putShort(tag).put(BOOLEAN).put((byte) (value ? 1 : 0));
	}

	public void put(short tag, Boolean value) {
		if (value != null)
			put(tag, value.booleanValue());
	}

	public void put(short tag, FXAPrice value) {
		if (value != null)
			putText(tag, PRICE, value.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private void putText(short tag, byte type, byte[] bytes) {
		buffer.putShort(tag).put(type).putShort((short) bytes.length).put(bytes, 0, bytes.length);
	}

	/** Writes the length into the header; the buffer then holds the message from 0 to its limit. */
	public void finishAndFlip() {
		int length = buffer.position();
		buffer.array()[0] = (byte) (length >> 8);
		buffer.array()[1] = (byte) length;
		buffer.flip();
	}

	/**
	 * Changes the type of the message that starts at index 0 of msg, keeping its transaction mark.
	 * The position and limit stay as they are.
	 */
	public static void updateMsgType(ByteArray msg, short type) {
		byte[] a = msg.array();
		a[2] = (byte) ((a[2] & 0x80) | ((type >> 8) & 0x7F));
		a[3] = (byte) type;
	}

	static void writeInt(byte[] a, int at, int v) {
		a[at] = (byte) (v >> 24);
		a[at + 1] = (byte) (v >> 16);
		a[at + 2] = (byte) (v >> 8);
		a[at + 3] = (byte) v;
	}
}
