package com.mibevo.core.network.fix.test;

import com.mibevo.core.ops.CommandTree;
import fixpeer.FixClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** FixServerTest started as its main does, answering FIX peers over loopback. */
class FixServerSessionTest {

	private static final String LOGON = "35=A|49=Client|56=Server|34=1|52=20260101-00:00:00|98=0|108=";

	@TempDir
	Path dir;

	private int start(String extra) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("CORE_FILE_PATH", dir + "/");
		FixServerTest.main(new String[] { "fix://127.0.0.1:" + port
				+ "?fixVersion=44&senderCompId=Server&targetCompId=Client&hbInterval=30" + extra });
		return port;
	}

	private static String await(BlockingQueue<String> in, String part) throws InterruptedException {
		long until = System.currentTimeMillis() + 5000;
		for (String m; (m = in.poll(until - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if ((m = m.replace('\u0001', '|')).contains(part))
				return m;
		return fail("no message with " + part);
	}

	@Test
	void answersTheSessionMessagesOfAQuickFixClient() throws Exception {
		int port = start("&Username=demo.user&Password=secret");
		FixClient client = new FixClient("127.0.0.1", port, "Client", "Server", 30);
		client.start();
		try {
			String logon = await(client.incoming, "|35=A|");
			assertTrue(logon.contains("|108=30|98=0|553=demo.user|554=secret|"), logon);
			for (int i = 0; i < 50 && !client.session().isLoggedOn(); i++)
				Thread.sleep(100);

			client.testRequest("T1");
			assertTrue(await(client.incoming, "|35=0|").contains("|112=T1|"));

			client.highSeq(3);
			assertTrue(await(client.incoming, "|35=2|").contains("|7=3|16=0|"));
			for (int i = 0; i < 50 && !Files.readString(dir.resolve("out.txt")).contains("^A35=4^A"); i++)
				Thread.sleep(100); // the client's gap fill

			client.logout("bye");
			assertTrue(await(client.incoming, "|35=5|").contains("|58=responding to server logoff.|"));
		} finally {
			client.stop();
		}
		List<String> captured = Files.readAllLines(dir.resolve("out.txt"));
		assertEquals(5, captured.size(), captured.toString());
		assertTrue(captured.get(0).startsWith("8=FIX.4.4^A9=") && captured.get(0).contains("^A35=A^A49=Client^A"));
		assertTrue(captured.get(3).contains("^A35=4^A") && captured.get(3).contains("^A123=Y^A"));
		assertTrue(captured.get(4).contains("^A58=bye^A10="));
	}

	@Test
	void capturesInTheWorkingFolderWithoutAPath() throws Exception {
		Path out = Path.of("out.txt");
		try (ServerSocket s = new ServerSocket(0)) {
			System.clearProperty("CORE_FILE_PATH");
			int port = s.getLocalPort();
			s.close();
			FixServerTest.main(new String[] { "fix://127.0.0.1:" + port + "?senderCompId=Server&targetCompId=Client" });
			assertTrue(Files.exists(out));
		} finally {
			Files.deleteIfExists(out);
		}
	}

	@Test
	void refusesAWrongCompIdAndSaysWhich() throws Exception {
		int port = start("");
		try (RawFixPeer peer = new RawFixPeer(port)) {
			peer.send(LOGON.replace("56=Server", "56=Wrong") + "30");
			assertTrue(peer.receive(3000).contains("|35=5|49=Server|56=Client|34=1|"));
			assertTrue(peer.closedWithin(3000));
		}
		try (RawFixPeer peer = new RawFixPeer(port)) {
			peer.send(LOGON.replace("49=Client", "49=Bad") + "30");
			assertTrue(peer.receive(3000).contains("|58=Invalid SenderCompId|"));
		}
		assertEquals(0, Files.size(dir.resolve("out.txt")));
	}

	@Test
	void keepsTheInboundSequence() throws Exception {
		int port = start("");
		try (RawFixPeer peer = new RawFixPeer(port)) {
			peer.send(LOGON + "30");
			assertTrue(peer.receive(3000).contains("|35=A|"));
			peer.send("35=0|49=Client|56=Server|34=2|52=20260101-00:00:00");
			// a SequenceReset without GapFill moves the expected number whatever its own
			peer.send("35=4|49=Client|56=Server|34=99|52=20260101-00:00:00|123=N|36=10");
			peer.send("35=0|49=Client|56=Server|34=12|52=20260101-00:00:00");
			assertTrue(peer.receive(3000).contains("|35=2|49=Server|56=Client|34=2|"));
			peer.send("35=0|49=Client|56=Server|34=5|52=20260101-00:00:00");
			String logout = peer.receive(3000);
			assertTrue(logout.contains("|35=5|") && logout.contains("|58=Sequence Number too low. Expected 10|"), logout);
			assertTrue(peer.closedWithin(3000));
		}
	}

	@Test
	void answersAResendRequestWithAGapFill() throws Exception {
		int port = start("");
		try (RawFixPeer peer = new RawFixPeer(port)) {
			peer.send(LOGON + "30");
			peer.receive(3000);
			peer.send("35=2|49=Client|56=Server|34=2|52=20260101-00:00:00|7=1|16=0");
			String reset = peer.receive(3000);
			assertTrue(reset.contains("|35=4|49=Server|56=Client|34=1|43=Y|"), reset);
			assertTrue(reset.contains("|123=Y|36=2|"), reset);
		}
	}

	@Test
	void probesASilentPeerThenLogsItOut() throws Exception {
		int port = start("");
		try (RawFixPeer peer = new RawFixPeer(port)) {
			peer.send(LOGON + "1");
			peer.receive(3000);
			assertTrue(peer.receive(3000).contains("|35=1|49=Server|56=Client|34=2|"));
			String logout = peer.receive(3000);
			assertTrue(logout.contains("|58=Read timeout. Server is Non Responsive to TestRequest attempt.|"), logout);
		}
	}

	@Test
	void splitsTheStreamIntoMessages() throws Exception {
		int port = start("");
		try (RawFixPeer peer = new RawFixPeer(port)) {
			byte[] logon = RawFixPeer.frame(LOGON + "30");
			byte[] a = RawFixPeer.frame("35=1|49=Client|56=Server|34=2|52=20260101-00:00:00|112=A");
			byte[] b = RawFixPeer.frame("35=1|49=Client|56=Server|34=3|52=20260101-00:00:00|112=B");
			byte[] both = new byte[logon.length + a.length + 10];
			System.arraycopy(logon, 0, both, 0, logon.length);
			System.arraycopy(a, 0, both, logon.length, a.length);
			System.arraycopy(b, 0, both, logon.length + a.length, 10);
			peer.write(both);
			Thread.sleep(200);
			peer.write(java.util.Arrays.copyOfRange(b, 10, b.length));
			assertTrue(peer.receive(3000).contains("|35=A|"));
			assertTrue(peer.receive(3000).contains("|112=A|"));
			assertTrue(peer.receive(3000).contains("|112=B|"));
		}
	}

	@Test
	void typedCommandsReconfigureAndPauseReading() throws Exception {
		int port = start("");
		CommandTree tree = CommandTree.getRoot();
		try (RawFixPeer peer = new RawFixPeer(port)) {
			peer.send(LOGON + "30");
			peer.receive(3000);
			assertEquals("OnRead() Disabled", tree.execute("wantRead false"));
			peer.send("35=1|49=Client|56=Server|34=2|52=20260101-00:00:00|112=X");
			assertNull(peer.receive(1000));
			assertEquals("OnRead() Enabled", tree.execute("wantRead true"));
			assertTrue(peer.receive(3000).contains("|112=X|"));
		}
		assertEquals("configure not started, could not set URL: nohost", tree.execute("configure nohost"));
		int other;
		try (ServerSocket s = new ServerSocket(0)) {
			other = s.getLocalPort();
		}
		assertNull(tree.execute("configure fix://127.0.0.1:" + other + "?senderCompId=Server&targetCompId=Client"));
		assertNull(tree.execute("start"));
		Thread.sleep(300);
		new Socket("127.0.0.1", other).close();
	}
}
