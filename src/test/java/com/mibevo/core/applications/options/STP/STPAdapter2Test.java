/*
 * Places STPAdapter2 between the core bus, where OptionsSTPProcessor runs, and the adapter's own
 * local server. Two Recorder clients watch the traffic. WATCH, on the bus, sees what the adapter
 * and the processor publish to the core. STPSYS, on the local server, plays the STP system: it
 * sends orders and reads the answers. Each test sends or publishes a message, then waits for a
 * rendered message of a given type that contains some text. Waiting removes every message up to
 * the match, so the order of the expectations within a test matters.
 */
package com.mibevo.core.applications.options.STP;

import bus.ScreamServer;
import com.mibevo.core.applications.BaseCoreApp3;
import com.mibevo.core.messages.CorePacketListener;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.mibevo.core.applications.options.STP.OptionsSTPProcessorTest.ALLOCATED;
import static com.mibevo.core.applications.options.STP.OptionsSTPProcessorTest.CALL;
import static org.junit.jupiter.api.Assertions.*;

/**
 * STPAdapter2 between the core bus stand-in, with OptionsSTPProcessor on it, and a client of its
 * local server in the STP system's place.
 */
class STPAdapter2Test {

	private static Multiplexor mux;
	private static ScreamServer bus;
	/**
	 * stp is connected to the adapter's local server and core to the bus. Both are set once in
	 * start().
	 */
	private static Recorder stp, core;

	/** A client that writes down each message it hears as "type sender: tag=value ...". */
	private static class Recorder extends BaseCoreApp3 implements CorePacketListener {
		/**
		 * One rendered line per heard message, e.g. "20612 STPADAPTER: 6005=CL-9 6006=OFF-9
		 * 6131=false 6132=Not ours".
		 */
		private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		/**
		 * A single parser is reused for every message. setBuffer points it at each new message
		 * before reading.
		 */
		private final MessageParser parser = new MessageParser();

		Recorder(String name) {
			super(STPAdapter2Test.mux, CommandTree.getRoot(), name);
			setPacketListener(this);
		}

		@Override
		public void onMessage(ByteArray msg, boolean isOurs) {
			parser.setBuffer(msg);
			// Header first, then each tag and value in the order the message holds them, each
			// preceded by a space.
			StringBuilder sb = new StringBuilder().append(parser.getMsgType()).append(' ')
					.append(parser.getMsgSenderString()).append(':');
			while (parser.hasNext())
				sb.append(' ').append(parser.nextTag()).append('=').append(parser.valueAsString());
			heard.add(sb.toString());
		}

		void send(String text) {
			// The message is built and sent on the multiplexor thread, under the recorder's own
			// name as sender.
			mux.invokeLater(() -> {
				MessageBuilder b = new MessageBuilder(getName());
				b.setBuffer(new ByteArrayMsgPool().getByteArray());
				MsgTextParser.parse(text, b);
				b.finishAndFlip();
				sendMessage(b.getBuffer());
			});
		}

		/** The next message of the type that holds the text, passing over the others. */
		String next(int type, String text) throws InterruptedException {
			// Each poll waits up to 5 s, and non-matching messages are dropped. Matching on the
			// type followed by a space keeps, say, 2061 from matching 20610.
			for (String m; (m = heard.poll(5, TimeUnit.SECONDS)) != null;)
				if (m.startsWith(type + " ") && m.contains(text))
					return m;
			return fail("no " + type + " with " + text);
		}
	}

	/**
	 * Opens a socket on port 0 to get a free port, then closes it so the caller can bind that
	 * port.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		CoreURL url = new CoreURL("scream://127.0.0.1:" + freePort());
		// A second free port, for the adapter's local server, separate from the bus's port.
		CoreURL local = new CoreURL("scream://127.0.0.1:" + freePort());
		mux = new Multiplexor("stp-adapter-test");
		bus = new ScreamServer(mux);
		bus.listen(url);
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt")))
			if (!line.isBlank() && !line.startsWith("#"))
				bus.publishText(line);
		OptionsSTPProcessor processor = new OptionsSTPProcessor(mux, CommandTree.getRoot(), "STPPROC");
		STPAdapter2 adapter = new STPAdapter2(mux, CommandTree.getRoot(), "STPADAPTER", new ByteArrayMsgPool());
		// The local server is started before the multiplexor runs, so it is listening when STPSYS
		// connects.
		adapter.startLocalServer(local);
		core = new Recorder("WATCH");
		stp = new Recorder("STPSYS");
		mux.start();
		mux.invokeLater(() -> {
			processor.connect(url, "STPPROC", "pw");
			adapter.connect(url, "STPADAPTER", "pw");
			core.connect(url, "WATCH", "pw");
			// Only STPSYS connects to the local server. The other three clients connect to the
			// bus.
			stp.connect(local, "STPSYS", "pw");
		});
		// Waits at most 100 × 50 ms, about 5 seconds, for all four clients. Only the adapter and
		// STPSYS are asserted afterwards.
		for (int i = 0; i < 100 && !(processor.isCaughtUp() && adapter.isCaughtUp() && core.isCaughtUp()
				&& stp.isCaughtUp()); i++)
			Thread.sleep(50);
		assertTrue(adapter.isCaughtUp() && stp.isCaughtUp());
	}

	@AfterAll
	static void stop() {
		mux.stop();
	}

	private static void publish(String text) {
		mux.invokeLater(() -> bus.publishText(text));
	}

	@Test
	void anOrderOfTheSTPSystemIsImportedAndAnsweredWithItsAcks() throws Exception {
		// The order goes to the core as a 20610 from the adapter, and a 20610 with the same id
		// also reaches STPSYS. Acks 20619 and 20611 follow, then the imported order as 28741.
		stp.send("20610 " + CALL);
		assertTrue(core.next(20610, " 6006=OFF-1 ").startsWith("20610 STPADAPTER:"));
		stp.next(20610, " 6006=OFF-1 ");
		// The ack keeps the client and off-core ids and adds 6130=0, 6131=true and 6133=STP.
		assertEquals("20619 STPADAPTER: 6005=CL-1 6006=OFF-1 6130=0 6131=true 6133=STP", stp.next(20619, "OFF-1 "));
		// On the bus, the processor answers the forwarded order with its 20510.
		assertTrue(core.next(20510, " 6006=OFF-1 ").startsWith("20510 STPPROC:"));
		assertEquals("20611 STPADAPTER: 6005=CL-1 6006=OFF-1 6130=0 6131=true 6133=STP", stp.next(20611, "OFF-1 "));
		String imported = stp.next(28741, " 6006=OFF-1 ");
		// The imported order carries the delivery date the processor filled in as 20838,
		// DELIVERY's day number. It ends with the allocation's account and side.
		assertTrue(imported.contains(" 6070=20838 ") && imported.endsWith(" 6100=ACME-1 6101=ASK"), imported);
	}

	@Test
	void theOrderStatusPicksTheCoreTypeAndTheSTPSystemSeesItAs20610() throws Exception {
		// Pairs of a 6030 status letter and the core message type the adapter should publish for
		// it: M→20690, C→20692, E→20685, N→20610.
		String[][] cases = { { "M", "20690" }, { "C", "20692" }, { "E", "20685" }, { "N", "20610" } };
		for (String[] c : cases) {
			// Each case uses its own off-core id, so next() cannot match a message left over from
			// an earlier case.
			String offCoreId = " 6006=OFF-S" + c[0] + " ";
			stp.send("20610 " + CALL.replace("OFF-1", "OFF-S" + c[0]) + ALLOCATED + "|6030=" + c[0]);
			assertTrue(core.next(Integer.parseInt(c[1]), offCoreId).contains(" 6030=" + c[0] + " "));
			assertTrue(stp.next(20610, offCoreId).contains(" 6030=" + c[0] + " "));
			// Drains this case's 20619 ack so it isn't still queued when the next case starts.
			stp.next(20619, offCoreId);
		}
	}

	@Test
	void coreAnswersReachTheSTPSystemOnlyForItsOwnOrders() throws Exception {
		stp.send("20610 " + CALL.replace("OFF-1", "OFF-7") + ALLOCATED);
		// Waiting for the 28741 makes sure the adapter has handled OFF-7 before the core answers
		// for it are published.
		stp.next(28741, " 6006=OFF-7 ");

		// OFF-9 was never sent by STPSYS. Its 20612 is still passed on, but without 6133=STP. The
		// 20612 for OFF-7 gets 6133=STP.
		publish("20612 6005=CL-9|6006=OFF-9|6131:B=N|6132=Not ours");
		publish("20612 6005=CL-1|6006=OFF-7|6131:B=N|6132=Refused by the OMS");
		assertEquals("20612 STPADAPTER: 6005=CL-9 6006=OFF-9 6131=false 6132=Not ours", stp.next(20612, "OFF-9"));
		assertEquals("20612 STPADAPTER: 6005=CL-1 6006=OFF-7 6131=false 6132=Refused by the OMS 6133=STP",
				stp.next(20612, "OFF-7"));
		// For its own order, STPSYS also receives a 28740 that carries the refusal reason in 6029.
		String echo = stp.next(28740, "");
		assertTrue(echo.contains(" 6006=OFF-7 ") && echo.contains(" 6029=Refused by the OMS "), echo);

		// A 20688 nack from the core reaches STPSYS as a 20612.
		publish("20688 6005=CL-1|6006=OFF-7|6131:B=N|6132=No such deal");
		assertEquals("20612 STPADAPTER: 6005=CL-1 6006=OFF-7 6131=false 6132=No such deal 6133=STP",
				stp.next(20612, "deal"));

		publish("20710 6006=OFF-9|6030=R");
		// The first 20710 STPSYS hears must be this OFF-7 one. This shows the OFF-9 20710,
		// published just before, did not reach it first.
		publish("20710 6000:L=5001|6005=CL-1|6006=OFF-7|6030=E|6029=booked");
		assertEquals("20710 STPADAPTER: 6000=5001 6005=CL-1 6006=OFF-7 6030=E 6029=booked", stp.next(20710, ""));
	}
}
