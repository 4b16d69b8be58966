package com.mibevo.core.fix;

import com.mibevo.core.fix.types.FixUTCTimestamp;
import com.mibevo.core.util.ByteArray;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

/** Framing, timestamps and prices, the rules under the FIX session. */
class FixRulesTest {

	@Test
	void framesWithLengthAndChecksumThatAnotherEngineAccepts() throws Exception {
		FixMsgBuilder b = new FixMsgBuilder(16, true);
		b.putString((short) 35, "A");
		b.putString((short) 49, "Server");
		b.putString((short) 56, "Client");
		b.putInt((short) 34, 1);
		b.putTime((short) 52, 0L);
		b.putByte((short) 98, (byte) '0');
		ByteArray msg = b.frameMessage("44");
		String text = new String(msg.array(), msg.position(), msg.remaining(), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("8=FIX.4.4\u00019=60\u000135=A\u0001"), text);
		assertTrue(text.contains("\u000152=19700101-00:00:00.000\u0001"), text);
		new quickfix.Message(text, true);

		b.clear();
		b.putString((short) 35, "0");
		String second = new String(b.frameMessage("FIX.4.2").array(), StandardCharsets.ISO_8859_1);
		assertEquals("8=FIX.4.2\u00019=5\u000135=0\u000110=161\u0001", second);
	}

	@Test
	void readsTimestampsOfEachPrecision() throws Exception {
		FixUTCTimestamp millis = new FixUTCTimestamp(true);
		FixUTCTimestamp seconds = new FixUTCTimestamp(false);
		long noon = millis.parse("20240102-12:00:00");
		assertEquals(noon + 123, millis.parse("20240102-12:00:00.123456"));
		assertEquals(noon + 123, seconds.parse("20240102-12:00:00.123456"));
		assertEquals(noon + 123, seconds.parse("20240102-12:00:00.123"));
		assertThrows(ParseException.class, () -> millis.parse("x0240102-12:00:00"));
		assertThrows(ParseException.class, () -> seconds.parse("x0240102-12:00:00.123"));
		assertEquals("20240102-12:00:00.123", millis.format(noon + 123));
		assertEquals("20240102-12:00:00", seconds.format(noon + 123));
	}

	@Test
	void writesMessagesAsTextFromSeveralThreads() throws Exception {
		AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			String text = ("35=" + t + "^A").repeat(2000);
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 200; i++)
					if (!text.equals(FixUtils.getFixMsgAsString(FixUtils.getFixMsgAsByteArray(text))))
						wrong.incrementAndGet();
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		assertEquals(0, wrong.get());
	}

	@Test
	void readsPricesAtTheDefaultPrecisionOrTheirOwn() throws Exception {
		FixMsgParser p = new FixMsgParser(FixUtils.getFixMsgAsByteArray("44=1.05^A44=-12^A44=1.123456^A44=12345678901.234567890^A"));
		p.tag();
		assertEquals("1.05000", p.valueAsFXAPrice().toString());
		p.tag();
		assertEquals("-12.00000", p.valueAsFXAPrice().toString());
		p.tag();
		assertEquals("1.123456", p.valueAsFXAPrice().toString());
		p.tag();
		assertThrows(Exception.class, p::valueAsFXAPrice);
	}
}
