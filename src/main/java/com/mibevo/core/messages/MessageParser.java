package com.mibevo.core.messages;

import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.mibevo.core.messages.MessageBuilder.*;

/**
 * Reads one core message in the wire format that MessageBuilder describes. setBuffer takes the
 * message that starts at the buffer's position and moves the position to the first field. Fields
 * are then read in order: nextTag(), then exactly one value or skip call. Each value call reads
 * any data type it can convert: a number as text, text as a number.
 *
 * A message spread over several buffers (the parts of a transaction, copied whole) is read with
 * setBuffer(LinkedList): the header comes from the first, the fields from each in turn.
 */
public class MessageParser {

	private ByteArray buffer;
	private int startPos;
	private int end;
	private ByteArray header;
	private int headerPos;
	private LinkedList<ByteArray> multiBuffers;
	private int[] multiStarts;
	private int multiIndex;
	private byte type;

	public void setBuffer(ByteArray msg) {
		multiBuffers = null;
		header = msg;
		headerPos = msg.position();
		open(msg);
	}

	/** Reads the buffers, each holding a whole message from its position, as one message. */
	public void setBuffer(LinkedList<ByteArray> msgs) {
		multiStarts = new int[msgs.size()];
		int i = 0;
		for (ByteArray msg : msgs)
			multiStarts[i++] = msg.position();
		setBuffer(msgs.getFirst());
		multiBuffers = msgs;
		multiIndex = 0;
	}

	private void open(ByteArray msg) {
		buffer = msg;
		startPos = msg.position();
		end = startPos + (readShort(msg.array(), startPos) & 0xFFFF);
		msg.position(startPos + HEADER_LENGTH);
	}

	/** Back to the first field. */
	public void bufferReset() {
		multiIndex = 0;
		buffer = header;
		buffer.position(headerPos + HEADER_LENGTH);
		startPos = headerPos;
		end = headerPos + (readShort(header.array(), headerPos) & 0xFFFF);
	}

	/** The same as bufferReset. */
	public void reset() {
		bufferReset();
	}

	public ByteArray getBuffer() {
		return buffer;
	}

	/** Where the message in getBuffer() starts. */
	public int getStartPos() {
		return startPos;
	}

	public void setPosition(int position) {
		buffer.position(position);
	}

	public boolean isMultiMsg() {
		return multiBuffers != null;
	}

	public LinkedList<ByteArray> getMultiBuffers() {
		return multiBuffers;
	}

	/** The type without its transaction mark. */
	public short getMsgType() {
		return (short) (readShort(header.array(), headerPos + 2) & 0x7FFF);
	}

	public byte getMsgGroup() {
		return (byte) (getMsgType() >>> 8);
	}

	public boolean isPartOfTransaction() {
		return (readShort(header.array(), headerPos + 2) & 0x8000) != 0;
	}

	public int getTransactionId() {
		return readInt(header.array(), headerPos + TRANSACTION_OFFSET);
	}

	public int getSequenceNumber() {
		return readInt(header.array(), headerPos + SEQUENCE_OFFSET);
	}

	public String getMsgSenderString() {
		byte[] a = header.array();
		int n = 0;
		while (n < SENDER_LENGTH && a[headerPos + SENDER_OFFSET + n] != 0)
			n++;
		return new String(a, headerPos + SENDER_OFFSET, n, StandardCharsets.US_ASCII);
	}

	public boolean hasNext() {
		while (buffer.position() >= end) {
			if (multiBuffers == null || multiIndex + 1 >= multiStarts.length)
				return false;
			multiIndex++;
			open(multiBuffers.get(multiIndex).position(multiStarts[multiIndex]));
		}
		return true;
	}

	public short nextTag() {
		if (!hasNext())
			throw new IllegalStateException("no more fields");
		short tag = buffer.getShort();
		type = buffer.get();
		return tag;
	}

	public void skipValue() {
		switch (type) {
		case INT:
			buffer.position(buffer.position() + 4);
			break;
		case LONG:
			buffer.position(buffer.position() + 8);
			break;
		case BOOLEAN:
			buffer.get();
			break;
		default:
			int n = buffer.getShort() & 0xFFFF;
			buffer.position(buffer.position() + n);
		}
	}

	public String valueAsString() {
		switch (type) {
		case INT:
			return Integer.toString(buffer.getInt());
		case LONG:
			return Long.toString(buffer.getLong());
		case BOOLEAN:
			return Boolean.toString(buffer.get() != 0);
		default:
			int n = buffer.getShort() & 0xFFFF;
			String s = new String(buffer.array(), buffer.position(), n, StandardCharsets.UTF_8);
			buffer.position(buffer.position() + n);
			return s;
		}
	}

	public long valueAsLong() {
		switch (type) {
		case INT:
			return buffer.getInt();
		case LONG:
			return buffer.getLong();
		case BOOLEAN:
			return buffer.get();
		default:
			return Long.parseLong(valueAsString().trim());
		}
	}

	public int valueAsInt() {
		return (int) valueAsLong();
	}

	/** A string reads true for Y or true. */
	public boolean valueAsBoolean() {
		switch (type) {
		case STRING:
			String s = valueAsString();
			return "Y".equals(s) || "true".equalsIgnoreCase(s);
		default:
			return valueAsLong() != 0;
		}
	}

	public FXAPrice valueAsFXAPrice() {
		return new FXAPrice(valueAsString());
	}

	/** The value of the first field with this tag as text, or null; the next read is the first field. */
	public String getValueString(short tag) {
		bufferReset();
		String value = null;
		while (hasNext()) {
			if (nextTag() == tag) {
				value = valueAsString();
				break;
			}
			skipValue();
		}
		bufferReset();
		return value;
	}

	private static final Map<String, Short> tagValues = new ConcurrentHashMap<>();

	/** The tag known by this name, or -1. */
	public static short getTagValue(String name) {
		return tagValues.getOrDefault(name, (short) -1);
	}

	/** Names a tag for getTagValue (the spinner's settings name the columns' tags). */
	public static void setTagValue(String name, short tag) {
		tagValues.put(name, tag);
	}

	@Override
	public String toString() {
		return "type=" + getMsgType() + " sender=" + getMsgSenderString() + " seq=" + getSequenceNumber()
				+ " transaction=" + getTransactionId() + " length=" + (end - startPos);
	}

	static short readShort(byte[] a, int at) {
		return (short) ((a[at] & 0xFF) << 8 | (a[at + 1] & 0xFF));
	}

	static int readInt(byte[] a, int at) {
		return (a[at] & 0xFF) << 24 | (a[at + 1] & 0xFF) << 16 | (a[at + 2] & 0xFF) << 8 | (a[at + 3] & 0xFF);
	}
}
