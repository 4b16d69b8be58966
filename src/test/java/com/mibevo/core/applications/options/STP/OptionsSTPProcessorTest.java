/*
 * Drives OptionsSTPProcessor end to end over a local bus. start() publishes the reference data,
 * connects the processor and a listening client, and waits until both are caught up. Each test
 * then publishes a text message and waits for the first reply of an expected type. Replies are
 * decoded into orders, versions or acks and checked, some field by field against the same text
 * parsed locally. Every test reads from one shared queue of heard messages, so a reply passed over
 * while waiting for another type is lost to later waits.
 */
package com.mibevo.core.applications.options.STP;

import bus.ScreamServer;
import com.mibevo.core.applications.BaseCoreApp3;
import com.mibevo.core.applications.options.database.pojo.OptionOrderVersion;
import com.mibevo.core.messages.CorePacketListener;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.options.messaging.OptionOrderVersionParser;
import com.mibevo.core.options.messaging.OptionsAckParser;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** OptionsSTPProcessor on the core bus stand-in with the stand-in reference data. */
class OptionsSTPProcessorTest {

	/**
	 * Dates are epoch-day ints because the ":I" fields below take them as integers. DELIVERY, for
	 * example, is 20838, the value STPAdapter2Test expects in field 6070.
	 */
	private static final int TRADE = day(2026, 12, 18), EXPIRY = day(2027, 1, 18), DELIVERY = day(2027, 1, 20);
	/** A EURUSD call of 1,000,000 EUR struck at 1.1050, for jane of ACME. */
	static final String CALL = "6008=EUR|6009=USD|6001:L=4001|6005=CL-1|6006=OFF-1|6010=ACME|6011=jane|6013=ACME"
			+ "|6037:I=" + TRADE + "|6050=CALL|6060=CALL|6061=ASK|6062=EUR|6063:F=1000000.00|6064:F=1.1050|6065=EUROPEAN"
			+ "|6066=VALUE|6068=NY10|6069:I=" + EXPIRY;
	/**
	 * Appended to CALL, this adds a delivery date and one allocation whose amount equals the whole
	 * 1,000,000 notional. The resulting order is expected back unchanged.
	 */
	static final String ALLOCATED = "|6070:I=" + DELIVERY + "|6100=ACME-1|6101=ASK|6102:F=1000000.00";

	private static Multiplexor mux;
	/**
	 * Filled by the listener callback and drained by send() on the test thread. The blocking queue
	 * hands messages from one to the other.
	 */
	private static final BlockingQueue<ByteArray> heard = new LinkedBlockingQueue<>();
	/**
	 * Used both to build the expected messages in fields() and to parse the processor's replies.
	 */
	private static final OptionOrderParser orderParser = new OptionOrderParser("test");
	private static ScreamServer bus;

	/**
	 * Narrowed to int so the day number can be concatenated into an integer field.
	 */
	private static int day(int y, int m, int d) {
		return (int) LocalDate.of(y, m, d).toEpochDay();
	}

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the OS choose a free port. The socket is closed at once so the bus can bind
		// that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		CoreURL url = new CoreURL("scream://127.0.0.1:" + port);
		mux = new Multiplexor("stp-test");
		bus = new ScreamServer(mux);
		bus.listen(url);
		// Each non-blank line not starting with # is published on the bus before any client
		// connects.
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt")))
			if (!line.isBlank() && !line.startsWith("#"))
				bus.publishText(line);
		// The processor and the listener share the multiplexor and the command tree root. Neither
		// does anything until mux.start().
		OptionsSTPProcessor stp = new OptionsSTPProcessor(mux, CommandTree.getRoot(), "STP");
		BaseCoreApp3 listener = new BaseCoreApp3(mux, CommandTree.getRoot(), "LISTENER");
		listener.setPacketListener(new CorePacketListener() {
			@Override
			public void onMessage(ByteArray msg, boolean isOurs) {
				// Copies the bytes from position to limit into a buffer of its own and flips it
				// for reading. The queued message then no longer depends on the buffer passed to
				// the callback.
				ByteArray copy = new ByteArrayMsgPool().getByteArray();
				copy.put(msg.array(), msg.position(), msg.remaining()).flip();
				heard.add(copy);
			}
		});
		mux.start();
		// Connections are opened on the multiplexor's thread, after it has started.
		mux.invokeLater(() -> {
			stp.connect(url, "STP", "pw");
			listener.connect(url, "LISTENER", "pw");
		});
		// Polls at most 100 times at 50 ms, about 5 seconds. Only the processor's caught-up state
		// is asserted afterwards.
		for (int i = 0; i < 100 && !(stp.isCaughtUp() && listener.isCaughtUp()); i++)
			Thread.sleep(50);
		assertTrue(stp.isCaughtUp());
	}

	@AfterAll
	static void stop() {
		mux.stop();
	}

	/** Publishes the message at the stand-in and returns the first message of the type that follows. */
	private static MessageParser send(String text, int replyType) throws InterruptedException {
		// The publish runs on the multiplexor thread. Each poll waits up to 5 s, so the loop ends
		// only when 5 s pass with nothing heard. Messages of any other type are taken off the
		// queue and dropped.
		mux.invokeLater(() -> bus.publishText(text));
		for (ByteArray msg; (msg = heard.poll(5, TimeUnit.SECONDS)) != null;) {
			MessageParser p = new MessageParser();
			p.setBuffer(msg);
			if (p.getMsgType() == replyType)
				return p;
		}
		// fail throws, so this return is there only to satisfy the compiler.
		return fail("no " + replyType + " after " + text);
	}

	/** The order's fields as the parser writes them. */
	private static List<String> fields(OptionOrder order) {
		// Only the first message the parser builds is read. The list keeps tag order, so two lists
		// are equal only with the same tags, values and order.
		MessageParser p = new MessageParser();
		p.setBuffer(orderParser.buildOptionOrderMessages(new MessageBuilder("t"), (short) 1, null, order,
				new ByteArrayMsgPool()::getByteArray)[0]);
		List<String> fields = new ArrayList<>();
		while (p.hasNext())
			fields.add(p.nextTag() + "=" + p.valueAsString());
		return fields;
	}

	/**
	 * Parses the text into an order without going through the bus. This gives the expected value
	 * to compare with the processor's reply.
	 */
	private static OptionOrder order(String text) {
		MessageBuilder b = new MessageBuilder("t");
		b.setBuffer(new ByteArrayMsgPool().getByteArray());
		com.mibevo.core.messages.MsgTextParser.parse(text, b);
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		return orderParser.parseOptionOrderMessage(p);
	}

	@Test
	void importChainCompletesAnOrderAndLeavesAWholeOneAsItIs() throws Exception {
		// CALL has no delivery date and no allocation. The 20510 reply is the order the processor
		// completed from it.
		OptionOrder imported = orderParser.parseOptionOrderMessage(send("20610 " + CALL, 20510));
		OptionTrade leg = imported.getStructure(0).getOption(0);
		assertEquals("ACME-1", leg.getAllocations().get(0).getAccount(), "jane's default account");
		assertEquals(PriceSide.ASK, leg.getAllocations().get(0).getTradeSide());
		assertEquals("20270120", leg.getDelivery().toString(), "spot of the expiry");

		// An order that already has a delivery and an allocation must come back with exactly the
		// same fields.
		String whole = "20610 " + CALL + ALLOCATED;
		assertEquals(fields(order(whole)), fields(orderParser.parseOptionOrderMessage(send(whole, 20510))));

		// Swapping in an account the user may not trade for yields a 20612 nack instead of a
		// 20510.
		MessageParser nack = send("20610 " + CALL + ALLOCATED.replace("ACME-1", "ACME-3"), 20612);
		assertEquals("User jane may not trade for account ACME-3", OptionsAckParser.parseAckMessage(nack).getReason());
	}

	@Test
	void externalTradeChainPreparesADealGivenTheOtherWayRound() throws Exception {
		// The deal is quoted with the pair reversed. The assertions expect EURUSD with reciprocal
		// figures: strike 0.8 becomes 1/0.8 = 1.25, the counter amount becomes 1,000,000 × 1.25 =
		// 1,250,000, and 0.9 becomes 1.111111.
		String usdEur = "20685 6008=USD|6009=EUR|6001:L=4002|6005=CL-2|6006=OFF-2|6010=ACME|6011=jane|6030=N|6050=CALL"
				+ "|6060=CALL|6061=ASK|6062=EUR|6063:F=1000000.00|6064:F=0.800000|6065=EUROPEAN|6066=VALUE|6068=LDN5"
				+ "|6069:I=" + EXPIRY + "|6070:I=" + DELIVERY + "|6081:F=0.900000|6082:F=25000.00";
		OptionOrder deal = orderParser.parseOptionOrderMessage(send(usdEur, 20552));
		OptionTrade leg = deal.getStructure(0).getOption(0);
		assertEquals("EURUSD", deal.getCcyPair());
		assertFalse(leg.isCall(), "a USD call is a EUR put");
		assertEquals("1.250000", leg.getRate().toString());
		assertEquals("1250000.00", leg.getCounterAmount().toString());
		assertEquals("NY10", leg.getCut());
		assertEquals("EXECUTED", deal.getStatus().name());
		assertEquals("20261218", deal.getPricingParams().getTradeDate().toString());
		assertEquals("ACME", deal.getParticipantA());
		assertEquals("ACME-1", leg.getAllocations().get(0).getAccount());
		assertEquals("5493000ACME00000001", leg.getAllocations().get(0).getLEI());
		assertEquals("1.111111", deal.getStructure(0).getPricedTrade(0).getPrice(PriceSide.ASK).getSpot().toString());
		assertEquals("0.022500", deal.getStructure(0).getPricedTrade(0).getPrice(PriceSide.ASK).getPrice().toString());

		// A complete deal in the usual pair, given its own order id 4003 and status E, must come
		// back field for field. Its counter amount is 1,000,000 × 1.1050 = 1,105,000.
		String whole = "20685 " + CALL.replace("6001:L=4001", "6001:L=4003") + ALLOCATED
				+ "|6103=5493000ACME00000001|6030=E|6074:F=1105000.00";
		assertEquals(fields(order(whole)), fields(orderParser.parseOptionOrderMessage(send(whole, 20552))));

		// CALL alone has no delivery date, so the external-trade path answers with a 20688 nack.
		MessageParser nack = send("20685 " + CALL, 20688);
		assertEquals("A completed deal needs each leg's delivery date",
				OptionsAckParser.parseAckMessage(nack).getReason());
	}

	@Test
	void amendAndCancelTakeTheIdsOfTheOrderPersistedForTheClientOrderId() throws Exception {
		// CL-5 appears in no other message of this file, so the client order id finds only the
		// order persisted here.
		String deal = CALL.replace("CL-1", "CL-5") + ALLOCATED;
		// The 20503 carries persistent id 7001, root 7000 and version 2. The test waits until the
		// 20503 itself is heard back before sending the amend.
		send("20503 " + deal + "|6002:L=7001|6003:L=7000|6004:L=2", 20503);
		// The amend carries no ids of its own. The 20599 reply holds the ids taken from the order
		// persisted for CL-5.
		OptionOrder amended = orderParser.parseOptionOrderMessage(send("20690 " + deal + "|6030=M", 20599));
		assertEquals(7001, amended.getPersistentOrderId());
		assertEquals(7000, amended.getRootOrderId());
		assertEquals(2, amended.getVersion());
		assertEquals("jane", amended.getSenderSubId());

		// The cancel's 20569 reply carries the same ids, parsed as an order version.
		OptionOrderVersion cancel = OptionOrderVersionParser.parseOptionOrderVersion(send("20692 " + deal + "|6030=C", 20569));
		assertEquals(7001, cancel.getPersistentOrderId());
		assertEquals(7000, cancel.getRootOrderId());
		assertEquals(2, cancel.getVersion());
		assertEquals("CL-5", cancel.getClientOrderId());
	}
}
