/*
 * Runs a quote router and a listening app against an in-process bus server bound to a free port,
 * publishes reference data on that bus, and checks what the router publishes in reply to published
 * orders. All tests share one multiplexor, one command tree and one queue of heard messages. Each
 * send drains the queue only up to the reply type it expects. Settings changed through commands
 * are set back at the end of the test that changed them. Request ids come from a shared counter,
 * so each test depends only on its ids being new, not on the order the tests run in.
 */
package com.mibevo.core.applications.options.quoterouter;

import bus.ScreamServer;
import com.mibevo.core.applications.BaseCoreApp3;
import com.mibevo.core.messages.MessageParser;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * OptionQuoteRouter on the core bus stand-in with the stand-in reference data, and BANKC, a
 * provider that jane may use, with no MTF interface and no legal entity; jane may also trade for
 * ACME-2, which is off venue.
 */
class OptionQuoteRouterTest {

	/** A EURUSD call of 1,000,000 EUR for jane of ACME on ACME-2, traded 2026-12-17, expiring 2027-01-18. */
	private static final String CALL = "6008=EUR|6009=USD|6010=ACME|6011=jane|6013=ACME|6016=PROVIDER|6037:I=20804"
			+ "|6050=CALL|6060=CALL|6061=ASK|6062=EUR|6063:F=1000000.00|6064:F=1.1050|6065=EUROPEAN|6066=VALUE"
			+ "|6068=NY10|6069:I=20836|6070:I=20838|6071=DELIVERY|6100=ACME-2|6101=ASK|6102:F=1000000.00";

	private static Multiplexor mux;
	private static ScreamServer bus;
	/**
	 * This is the router's own command tree, and type runs lines on it from the multiplexor
	 * thread.
	 */
	private static final CommandTree commands = new CommandTree();
	/**
	 * The listener fills this with copies of every packet on the multiplexor thread, and send
	 * drains it on the test thread.
	 */
	private static final BlockingQueue<ByteArray> heard = new LinkedBlockingQueue<>();
	/**
	 * This is the last request id handed out; builders pre-increment it, so the first request gets
	 * 5001.
	 */
	private static long requestId = 5000;

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once is used only to learn a free port number
		// for the bus.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		CoreURL url = new CoreURL("scream://127.0.0.1:" + port);
		mux = new Multiplexor("router-test");
		bus = new ScreamServer(mux);
		bus.listen(url);
		List<String> rows = new ArrayList<>(Files.readAllLines(Paths.get("stubs/refdata.txt")));
		// The extra rows are inserted ahead of the file's last line instead of being appended, so
		// that line is still the last one published.
		rows.addAll(rows.size() - 1, List.of("21010 5700=BANKC|5701:L=203", "21012 5900=BANKC",
				"21014 5720=BANKC-API|5721:L=203|5722:I=1|5723=Y|5724=N|5725=1", "21040 5900=jane:BANKC", "21046 5900=jane:ACME-2",
				"21026 5900=BANKC:NY10|5901=NYC10",
				"20997 5600=5493000BANKA0000001|5601:L=201|5602=Y|5603=Y|5604=Y|5605=N|5606=Y|5607=N"));
		for (String line : rows)
			if (!line.isBlank() && !line.startsWith("#"))
				bus.publishText(line);
		OptionQuoteRouter router = new OptionQuoteRouter(mux, commands, "OPTROUTE");
		BaseCoreApp3 listener = new BaseCoreApp3(mux, new CommandTree(), "LISTENER");
		listener.setPacketListener((msg, isOurs) -> {
			ByteArray copy = new ByteArrayMsgPool().getByteArray();
			// The packet's remaining bytes are copied into a fresh array and flipped, so the
			// queued copy reads from its start whatever later happens to msg.
			copy.put(msg.array(), msg.position(), msg.remaining()).flip();
			heard.add(copy);
		});
		mux.start();
		// Both connects are posted after start, so they run on the multiplexor thread.
		mux.invokeLater(() -> {
			router.connect(url, "OPTROUTE", "pw");
			listener.connect(url, "LISTENER", "pw");
		});
		// This polls up to 100 times at 50 ms, about five seconds, for both apps to catch up; only
		// the router's state is asserted afterwards.
		for (int i = 0; i < 100 && !(router.isCaughtUp() && listener.isCaughtUp()); i++)
			Thread.sleep(50);
		assertTrue(router.isCaughtUp());
		// Drops the reference-data traffic heard during catch-up, so tests see only replies to
		// their own messages.
		heard.clear();
	}

	@AfterAll
	static void stop() {
		mux.stop();
	}

	private static String type(String line) throws Exception {
		CompletableFuture<String> reply = new CompletableFuture<>();
		// The command runs on the multiplexor thread, and its reply comes back through the future
		// within five seconds or the get throws.
		mux.invokeLater(() -> reply.complete(commands.execute(line)));
		return reply.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Publishes the messages at the stand-in; the router's messages heard until one of the type,
	 * each as "type" and its fields "tag=value" in order (a repeated tag's values joined by ',').
	 */
	private static List<Map<String, String>> send(int untilType, String... texts) throws InterruptedException {
		for (String text : texts)
			mux.invokeLater(() -> bus.publishText(text));
		List<Map<String, String>> out = new ArrayList<>();
		// Each message is waited for up to five seconds; a longer gap ends the loop and the send
		// fails, listing what was heard.
		for (ByteArray msg; (msg = heard.poll(5, TimeUnit.SECONDS)) != null;) {
			MessageParser p = new MessageParser();
			p.setBuffer(msg);
			// Messages from any other sender are skipped, including the requests the test itself
			// published.
			if (!p.getMsgSenderString().startsWith("OPTROUTE"))
				continue;
			Map<String, String> fields = new LinkedHashMap<>();
			fields.put("type", Integer.toString(p.getMsgType()));
			while (p.hasNext())
				fields.merge(Short.toString(p.nextTag()), p.valueAsString(), (a, b) -> a + "," + b);
			out.add(fields);
			// Stops at the first message of untilType and leaves later ones queued, so a following
			// send with no texts reads those leftovers.
			if (p.getMsgType() == untilType)
				return out;
		}
		// fail throws, so this return is only there to satisfy the compiler.
		return fail("no " + untilType + " after " + List.of(texts) + ", heard " + out);
	}

	/** An RFQ of the call with a new request id, to the makers, with more fields. */
	private static String rfq(String makers, String more) {
		// For example, with the counter at 5000, rfq("BANKA,BANKB", "") yields "20483
		// 6001:L=5001|6024=RFQ|6015=BANKA|6015=BANKB|" followed by CALL; more is placed before
		// that bar, so it must start with "|".
		return "20483 6001:L=" + ++requestId + "|6024=RFQ|6015=" + makers.replace(",", "|6015=") + more + "|" + CALL;
	}

	private static String types(List<Map<String, String>> msgs) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> m : msgs)
			sb.append(sb.length() == 0 ? "" : " ").append(m.get("type"));
		return sb.toString();
	}

	private static Map<String, String> last(List<Map<String, String>> msgs) {
		return msgs.get(msgs.size() - 1);
	}

	@Test
	void rfqIsRoutedToTheProvidersOfTheRulesOrRefused() throws Exception {
		// With two makers, the routed message names one interface, and the refusal for the other
		// maker arrives after it.
		List<Map<String, String>> routed = send(20509, rfq("BANKA,BANKB", ""));
		assertEquals("20656 20509", types(routed));
		assertEquals("BANKA,BANKB", routed.get(0).get("6015"), "the update keeps the requested makers");
		assertEquals("BANKA-API", last(routed).get("6015"));
		assertEquals("BANKA", last(routed).get("6110"));
		assertEquals("OFF_VENUE", last(routed).get("6025"));
		assertEquals("45", last(routed).get("6028"), "ACME's time to live");
		// No texts are sent here; this reads the refusal left in the queue by the previous send.
		Map<String, String> refused = last(send(20490));
		assertEquals("CLIENT", refused.get("6042"));
		assertEquals("The requested venue OFF_VENUE is not compatible with this provider BANKB", refused.get("6029"));

		List<Map<String, String>> unrouted = send(20520, rfq("BANKB", ""));
		assertEquals("20656 20520", types(unrouted));
		assertEquals("Unable to route to any provider.", last(unrouted).get("6029"));
		assertEquals("The expiry 20270117 is no business day of EURUSD",
				last(send(20520, rfq("BANKA", "").replace("6069:I=20836", "6069:I=20835"))).get("6029"));
		// Validation is forced to fail for one request and then turned back on, so later requests
		// route again.
		assertEquals("setValidation was set to false always fail validation set to true", type("setValidation FAIL"));
		assertEquals("TRADE FAILED VALIDATION", last(send(20520, rfq("BANKA", ""))).get("6029"));
		type("setValidation true");

		String failing = rfq("BANKA", "").replace("|6016=PROVIDER", "");
		// Both orders get a 20656, but only the second is routed, which shows that a failing order
		// does not stop processing of the next one.
		assertEquals("20656 20656 20509", types(send(20509, failing, rfq("BANKA", ""))),
				"the router fails on an order without its makers' kind, and goes on with the next");
	}

	@Test
	void venueFiltersDropProvidersWithA20490Each() throws Exception {
		// Swapping the account from ACME-2 to ACME-1 turns the venue into MTF, so BANKC is dropped
		// with its own refusal.
		List<Map<String, String>> mtf = send(20490, rfq("BANKA,BANKC", "").replace("ACME-2", "ACME-1"));
		assertEquals("20656 20509 20490", types(mtf));
		assertEquals("MTF", mtf.get(1).get("6025"), "ACME-1 and its entity are MTF members");
		assertEquals("BANKA-API", mtf.get(1).get("6015"));
		assertEquals("The requested venue MTF is not compatible with this provider BANKC", last(mtf).get("6029"));

		List<Map<String, String>> sef = send(20490, rfq("BANKA,BANKC", "|6026=SEF"));
		assertEquals("20656 20509 20490", types(sef));
		assertEquals("SEF", sef.get(1).get("6026"));
		assertEquals("BANKA-API", sef.get(1).get("6015"), "BANKC has no SEF member entity");
		// With SEF validation off, both interfaces are routed and the venue field reads
		// NOTSEFAPPLICABLE; the check is turned back on at the end.
		type("setSEFValidation false");
		List<Map<String, String>> unchecked = send(20509, rfq("BANKA,BANKC", "|6026=SEF"));
		assertEquals("BANKA-API,BANKC-API", last(unchecked).get("6015"));
		assertEquals("NOTSEFAPPLICABLE", last(unchecked).get("6026"));
		type("setSEFValidation true");
	}

	@Test
	void manualForcingAndTimeToLive() throws Exception {
		// This plain request sets the baseline automatic interface; each variation below instead
		// forces the manual one.
		assertEquals("BANKA-API", last(send(20509, rfq("BANKA", ""))).get("6015"));
		Map<String, String> di = last(send(20509, rfq("BANKA", "|6023:B=Y")));
		assertEquals("BANKA-DESK", di.get("6015"), "a DI request goes to a manual interface");
		assertEquals("0", di.get("6028"));
		assertEquals("BANKA-DESK", last(send(20509, rfq("BANKA", "").replace("NY10", "TOK15"))).get("6015"),
				"BANKA has no cutoff code for TOK15");
		assertEquals("BANKA-DESK", last(send(20509, rfq("BANKA", "").replace("1.1050", "1.10505"))).get("6015"),
				"more decimals than BANKA's pips");
		assertEquals("BANKA-DESK", last(send(20509, rfq("BANKA", "").replace("6024=RFQ", "6024=SD"))).get("6015"));
		// An auto-only provider overrides the DI flag; the setting is removed right after so later
		// requests are not affected.
		type("setAutoOnlyProvider BANKA");
		assertEquals("BANKA-API", last(send(20509, rfq("BANKA", "|6023:B=Y"))).get("6015"));
		type("removeAutoOnlyProvider BANKA");

		// An RFI request gets a 6028 of 1200 rather than the customer's 45.
		assertEquals("1200", last(send(20509, rfq("BANKA", "").replace("6024=RFQ", "6024=RFI"))).get("6028"));
		type("setOverallNegotiationTimeoutInSeconds 90");
		// The overall timeout is used only when the customer has none of its own, so switching the
		// customer to OTHER yields 90; the test then sets it to 300.
		assertEquals("90", last(send(20509, rfq("BANKA", "").replace("6010=ACME", "6010=OTHER"))).get("6028"),
				"no customer timeout for OTHER");
		type("setOverallNegotiationTimeoutInSeconds 300");
	}

	@Test
	void hedgedRfqWaitsForItsPricesAndIsRerouted() throws Exception {
		// With delta trading on, an RFQ carrying 6031=SPOT is held until a 20675 with its own
		// request id arrives.
		type("setSupportDeltaTrading true");
		String parked = rfq("BANKA", "|6031=SPOT");
		// requestId was already incremented by the rfq call above, so this id matches the parked
		// request.
		String id = "6001:L=" + requestId;
		// The price for the unknown id 9999 is ignored; only the matching price releases the
		// routed message with the hedge fields.
		List<Map<String, String>> priced = send(20509, parked, "20675 6001:L=9999|" + CALL,
				"20675 " + id + "|" + CALL + "|6080:F=0.0123|6084:F=0.0120");
		assertEquals("20656 20509", types(priced), "nothing before its prices; an unknown id is ignored");
		assertEquals("0.0123", last(priced).get("6080"));
		assertEquals("true", last(priced).get("6032"));

		// A 28750 naming BANKA for the request is answered with a 28751 that gives the next rule's
		// interface.
		Map<String, String> reroute = last(send(28751, "28750 " + id + "|6019=BANKA|" + CALL));
		assertEquals("BANKA", reroute.get("6114"));
		assertEquals("BANKA-DESK", reroute.get("6115"), "the rule that follows a reject");

		// A 20676 for the parked id ends it with a 20520 alone, with no 20656 before it.
		List<Map<String, String>> failed = send(20520, rfq("BANKA", "|6031=SPOT"), "20676 6001:L=" + requestId + "|6029=No price");
		assertEquals("20520", types(failed));
		assertEquals("The delta hedge could not be priced", last(failed).get("6029"));
		type("setSupportDeltaTrading false");
	}

	@Test
	void carOrdersGoToTheirExecutingProviderOnly() throws Exception {
		String deal = "19012 7401=OPTION|7403=PTA|7404=OPTROUTE|6001:L=" + ++requestId + "|" + CALL + "";
		// The replace inserts the deal id and the executing provider directly after the message
		// type.
		Map<String, String> routed = last(send(18966, deal.replace("19012 ", "19012 7400:L=9001|7402=BANKB|6018=BANKB|")));
		assertEquals("9001", routed.get("7400"));
		assertEquals("BANKB-API", routed.get("6111"), "BANKB's CAR rule");
		assertEquals("false", routed.get("7405"));
		// A provider with no CAR rule is answered with a 19015 whose 7405 is true.
		Map<String, String> refused = last(send(19015, deal.replace("19012 ", "19012 7400:L=9002|7402=BANKA|6018=BANKA|")));
		assertEquals("true", refused.get("7405"), "BANKA has no CAR rule");
	}

	@Test
	void lifecycleRequestsGoToOneInterfaceOfTheFirstMaker() throws Exception {
		// Each lifecycle request type is answered by the next number: 20720 by 20721, 20722 by
		// 20723 and 20724 by 20725.
		Map<String, String> exercise = last(send(20721, "20720 6001:L=" + ++requestId + "|6015=BANKA|" + CALL));
		assertEquals("BANKA-DESK", exercise.get("6015"), "BANKA's manual interface");
		assertEquals("BANKA", exercise.get("6110"));
		assertEquals("BANKB-API", last(send(20723, "20722 6001:L=" + requestId + "|6015=BANKB|" + CALL)).get("6015"),
				"BANKB's only interface");
		// This request has no request id, and a DEALING_CODE maker kind, so the named code is kept
		// as the target.
		assertEquals("ACMEDC", last(send(20725, "20724 6015=ACMEDC|" + CALL.replace("6016=PROVIDER", "6016=DEALING_CODE")))
				.get("6015"));
	}

	@Test
	void statusShowsTheDatabaseConnectionButNotItsPassword() throws Exception {
		// The status report must show the database user while masking the password that was set.
		type("setDBConnectionURL jdbc:postgresql://127.0.0.1:5432/test?currentSchema=no_router_schema");
		type("setDBUsername postgres");
		assertEquals("DBPassword was set", type("setDBPassword s3cret"));
		assertEquals("Database was successfully initialized.", type("initDB"));
		String status = type("status");
		assertTrue(status.contains("Username: postgres, Password: ****\r\n"), status);
		assertFalse(status.contains("s3cret"), status);
	}

	@Test
	void transactionPartsAreReplayedAsOneMessageWhenItEndsAndDroppedWhenCancelled() throws Exception {
		// Splits an RFQ at its first 6050 field into two parts, which are sent inside transaction
		// 7.
		String[] rfq = rfq("BANKA", "").split("\\|6050=");
		// This second rfq call takes the next id, and only its first part is sent, inside
		// transaction 8.
		String dropped = rfq("BANKA", "").split("\\|6050=")[0].replace("20483 ", "20483@8 ");
		List<Map<String, String>> replayed = send(20509, "29697@7", rfq[0].replace("20483 ", "20483@7 "),
				"29697@8", dropped, "20483@7 6050=" + rfq[1], "29699@8", "29698@7");
		assertEquals("20656 20509", types(replayed));
		// The routed order carries the id from the first of the two rfq calls, which is requestId
		// minus 1.
		assertEquals(Long.toString(requestId - 1), last(replayed).get("6001"));
		assertEquals("BANKA-API", last(replayed).get("6015"));
		// A further second of silence shows that nothing is produced for transaction 8.
		assertNull(heard.poll(1, TimeUnit.SECONDS), "nothing for the cancelled one");
	}
}
