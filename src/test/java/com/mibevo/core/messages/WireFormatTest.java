/*
 * Builds core wire-format messages with MessageBuilder and reads them back with MessageParser,
 * checking the header fields, typed values, cursor moves, multi-part transactions and the text
 * form that MsgTextParser accepts. Each test fills a builder's buffer, calls finishAndFlip and
 * hands the resulting ByteArray to a parser; the build helper does this for plain string fields.
 */
package com.mibevo.core.messages;

import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;
import org.junit.jupiter.api.Test;

import java.util.LinkedList;

import static org.junit.jupiter.api.Assertions.*;

/** MessageBuilder writes and MessageParser reads the core wire format. */
class WireFormatTest {

	/**
	 * Fields get tags 100, 101 and so on in argument order; a negative transactionId leaves the
	 * transaction id unset.
	 */
	private static ByteArray build(short type, int transactionId, String... strings) {
		MessageBuilder b = new MessageBuilder("STPAdapter2");
		b.setBuffer(ByteArray.allocate(1024));
		b.reset(type);
		if (transactionId >= 0)
			b.setTransactionId(transactionId);
		for (int i = 0; i < strings.length; i++)
			b.put((short) (100 + i), strings[i]);
		b.finishAndFlip();
		return b.getBuffer();
	}

	@Test
	void eachValueTypeComesBackAsWritten() {
		MessageBuilder b = new MessageBuilder("SenderWithAVeryLongName");
		b.setBuffer(ByteArray.allocate(1024));
		b.reset((short) 20994);
		b.put((short) 5300, "Zürich ACC");
		// A null String or Boolean writes no field: tags 5301 and 5305 never come out of nextTag
		// below, and getValueString(5301) gives null.
		b.put((short) 5301, (String) null);
		b.put((short) 5308, 12);
		b.put((short) 5312, 1L << 40);
		b.put((short) 5304, true);
		b.put((short) 5305, (Boolean) null);
		b.put((short) 44, new FXAPrice("-1.25000"));
		// A price that cannot be parsed is still written, and it reads back as NaN.
		b.put((short) 45, new FXAPrice("x"));
		b.finishAndFlip();

		// a message is read from wherever it starts in its buffer
		ByteArray shifted = ByteArray.allocate(1024);
		shifted.position(7).put(b.getBuffer().array(), 0, b.getBuffer().limit());
		// flip sets the limit to 7 plus the message length and the position to 0, so position(7)
		// puts the parser on the message's first byte.
		shifted.flip().position(7);
		MessageParser p = new MessageParser();
		p.setBuffer(shifted);
		assertEquals(20994, p.getMsgType());
		// 82 is the type's high byte, since 20994 is 0x5202.
		assertEquals(82, p.getMsgGroup());
		// The sender comes back cut to its first 16 characters.
		assertEquals("SenderWithAVeryL", p.getMsgSenderString());
		assertFalse(p.isPartOfTransaction());
		assertEquals(-1, p.getTransactionId());

		assertEquals(5300, p.nextTag());
		assertEquals("Zürich ACC", p.valueAsString());
		assertEquals(5308, p.nextTag());
		assertEquals(12, p.valueAsInt());
		assertEquals(5312, p.nextTag());
		assertEquals(1L << 40, p.valueAsLong());
		assertEquals(5304, p.nextTag());
		assertTrue(p.valueAsBoolean());
		assertEquals(44, p.nextTag());
		assertEquals("-1.25000", p.valueAsFXAPrice().toString());
		assertEquals(45, p.nextTag());
		assertTrue(p.valueAsFXAPrice().isNaN());
		assertFalse(p.hasNext());

		// read again, each value in another form, and by tag
		p.bufferReset();
		p.nextTag();
		// skipValue passes over the 5300 value without reading it.
		p.skipValue();
		p.nextTag();
		assertEquals("12", p.valueAsString());
		p.nextTag();
		assertEquals(Long.toString(1L << 40), p.valueAsString());
		// Lookups by tag work in the middle of a read, and the next nextTag yields 5300, the first
		// tag, so they leave the cursor at the start.
		assertEquals("true", p.getValueString((short) 5304));
		assertNull(p.getValueString((short) 5301));
		assertEquals(5300, p.nextTag());
	}

	@Test
	void readsTheTextOfNumbersAsNumbers() {
		MessageParser p = new MessageParser();
		// Text values parse as numbers: "42" as an int, "Y" as true and " 7", leading space
		// included, as a long.
		p.setBuffer(build((short) 20994, -1, "42", "Y", " 7"));
		p.nextTag();
		assertEquals(42, p.valueAsInt());
		p.nextTag();
		assertTrue(p.valueAsBoolean());
		p.nextTag();
		assertEquals(7L, p.valueAsLong());
	}

	@Test
	void readsTransactionPartsAsOneMessage() {
		ByteArray first = build((short) 20509, 77, "a", "b");
		ByteArray second = build((short) 20509, 77, "c");
		MessageParser p = new MessageParser();
		p.setBuffer(first);
		assertTrue(p.isPartOfTransaction());
		assertEquals(20509, p.getMsgType());
		// 80 is the high byte of 20509, which is 0x501D.
		assertEquals(80, p.getMsgGroup());
		assertEquals(77, p.getTransactionId());

		// a part's copy with its mark cleared, as the quote router keeps them
		MessageBuilder.updateMsgType(first, (short) 20509);
		MessageBuilder.updateMsgType(second, (short) 20509);
		// Clearing the top bit of byte 2 removes the transaction mark, which is why
		// isPartOfTransaction is false further down.
		first.array()[2] &= 0x7F;
		second.array()[2] &= 0x7F;
		// updateMsgType leaves the position at HEADER_LENGTH, and only the first part is rewound;
		// the parts still read back as a, b, c with no header bytes among the values.
		first.position(0);
		LinkedList<ByteArray> parts = new LinkedList<>();
		parts.add(first);
		parts.add(second);
		p.setBuffer(parts);
		assertTrue(p.isMultiMsg());
		assertFalse(p.isPartOfTransaction());
		StringBuilder values = new StringBuilder();
		while (p.hasNext()) {
			p.nextTag();
			values.append(p.valueAsString());
		}
		assertEquals("abc", values.toString());
		p.bufferReset();
		p.nextTag();
		assertEquals("a", p.valueAsString());
		// Handing the parser a single buffer again takes it out of multi-part mode.
		p.setBuffer(first.position(0));
		assertFalse(p.isMultiMsg());
	}

	@Test
	void updateMsgTypeKeepsTheTransactionMark() {
		// The id 5 marks this message as a transaction part, and updateMsgType has to change the
		// type without losing that mark.
		ByteArray msg = build((short) 20685, 5, "x");
		MessageParser p = new MessageParser();
		p.setBuffer(msg);
		MessageBuilder.updateMsgType(msg, (short) 20610);
		assertEquals(20610, p.getMsgType());
		assertTrue(p.isPartOfTransaction());
		assertEquals(MessageBuilder.HEADER_LENGTH, msg.position());
	}

	@Test
	void textFormBuildsTypedFields() {
		MessageBuilder b = new MessageBuilder("SCREAM");
		// The text form is the type, a space, then tag[:kind]=value pairs each ended by |; kinds
		// I, L, B and F write typed values, and B=Y reads back as "true".
		MsgTextParser.parse("20994 5300=ACC 1|5308:I=12|5312:L=7|5304:B=Y|44:F=1.2500|", b);
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		assertEquals(20994, p.getMsgType());
		assertEquals("ACC 1", p.getValueString((short) 5300));
		assertEquals("12", p.getValueString((short) 5308));
		assertEquals("7", p.getValueString((short) 5312));
		assertEquals("true", p.getValueString((short) 5304));
		assertEquals("1.2500", p.getValueString((short) 44));
		// A pair with no = is rejected, and so is an unknown kind letter.
		assertThrows(IllegalArgumentException.class, () -> MsgTextParser.parse("20994 5300", b));
		assertThrows(IllegalArgumentException.class, () -> MsgTextParser.parse("20994 1:X=2", b));
	}
}
