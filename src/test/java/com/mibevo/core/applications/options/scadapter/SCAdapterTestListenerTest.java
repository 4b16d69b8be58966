/*
 * Starts the adapter's main against a bus server on a free port that already holds reference data
 * and one option order. It then drives the adapter through the root command tree and watches what
 * it prints to a captured standard output. The tests run in a fixed order because they share the
 * connection and the output buffer: the second reads reference data loaded during startup, and the
 * third disconnects and reconnects.
 */
package com.mibevo.core.applications.options.scadapter;

import bus.ScreamServer;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.referencedata.UsersAccounts;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.*;

/** SCAdapterTestListener, started as its main does, on the core bus stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SCAdapterTestListenerTest {

	/**
	 * The second test replaces "5001" with "5002" in this text, and only the 6000 value contains
	 * it.
	 */
	private static final String ORDER = "20503 6008=EUR|6009=USD|6000:L=5001|6001:L=4001|6010=ACME|6030=E"
			+ "|6050=CALL|6060=CALL|6061=ASK|6063:F=1000000.00|6064:F=1.1050|6068=NY10|6100=ACME-1";

	/**
	 * The original console is kept so stop can restore it.
	 */
	private static final PrintStream console = System.out;
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static Multiplexor busMux;
	private static ScreamServer bus;
	private static int port;
	private static final CommandTree tree = CommandTree.getRoot();

	@BeforeAll
	static void start() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		busMux = new Multiplexor("bus");
		bus = new ScreamServer(busMux);
		bus.listen(new CoreURL("scream://127.0.0.1:" + port));
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt")))
			if (!line.isBlank() && !line.startsWith("#"))
				bus.publishText(line);
		// The order is published before the bus starts, so it is already waiting when the adapter
		// connects and prints it.
		bus.publishText(ORDER);
		busMux.start();
		// Output is redirected before main runs, with autoflush on, so everything the adapter
		// prints lands in out.
		System.setOut(new PrintStream(out, true));
		SCAdapterTestListener.main(new String[0]);
		// An invalid URL is refused first; then the real one is set and reported back with its new
		// value.
		assertEquals("Invalid URL passed in: nohost", tree.execute("setURL nohost"));
		assertTrue(tree.execute("setURL scream://127.0.0.1:" + port).endsWith("to: scream://127.0.0.1:" + port));
		assertEquals("Connected", tree.execute("connect"));
		await("Received OptionOrder.");
	}

	@AfterAll
	static void stop() {
		System.setOut(console);
		busMux.stop();
	}

	private static String await(String text) throws InterruptedException {
		// This polls about five seconds, at 50 ms steps, for the text to appear anywhere in the
		// captured output.
		for (int i = 0; i < 100 && !out.toString().contains(text); i++)
			Thread.sleep(50);
		assertTrue(out.toString().contains(text), "no " + text);
		return out.toString();
	}

	@Test
	@Order(1)
	void printsTheOptionOrdersItIsSent() throws Exception {
		String printed = await("Received OptionOrder.");
		assertTrue(printed.contains("mibevoId=5001 requestId=4001"), printed);
		assertTrue(printed.contains("1000000.00 EUR @ 1.1050"), printed);
		// Clears the buffer so the next wait matches only the print for the second order.
		out.reset();
		busMux.invokeLater(() -> bus.publishText(ORDER.replace("5001", "5002")));
		assertTrue(await("Received OptionOrder.").contains("mibevoId=5002"));
	}

	@Test
	@Order(2)
	void loadsTheReferenceDataItIsSent() {
		assertEquals("ACME", Accounts.instance().get("ACME-1").getCustomer());
		assertNotNull(UsersAccounts.instance().get("jane:ACME-1"));
	}

	@Test
	@Order(3)
	void answersItsCommands() throws Exception {
		String status = tree.execute("status");
		assertTrue(status.contains("Timeout: 1000") && status.contains("State: logged in"), status);
		assertEquals("Usage: setURL <scream://hostname:port>", tree.execute("setURL"));
		assertEquals("Invalid number passed in as the read timeout: soon", tree.execute("setReadTimeout soon"));
		// The read timeout is given in seconds and reported in milliseconds, so 2 becomes 2000.
		assertEquals("Timeout changed from: 1000 to: 2000", tree.execute("setReadTimeout 2"));
		assertEquals("Debug set to false", tree.execute("setDebug false"));
		assertEquals("Disconnected", tree.execute("disconnect"));
		assertTrue(tree.execute("status").contains("State: disconnected"));
		// clearSession followed by a reconnect makes the adapter receive the first order again.
		assertEquals("clearSession", tree.execute("clearSession"));
		out.reset();
		assertEquals("Connected", tree.execute("connect"));
		await("Received OptionOrder."); // the whole session again
	}
}
