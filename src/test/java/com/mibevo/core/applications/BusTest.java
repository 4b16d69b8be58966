/*
 * Runs core applications against a ScreamServer on a loopback port and checks, through the lines
 * each App queues, that the server relays every message, replays its session to a late
 * application, publishes messages written as text, and that clients reconnect and retry. Every App
 * and most servers run on the test's one Multiplexor; actions on them are handed over with
 * invokeLater. Each test starts that multiplexor before it waits on anything heard, and stop shuts
 * it down after each test. Each event becomes one line of text, so a test compares whole strings.
 */
package com.mibevo.core.applications;

import bus.ScreamServer;
import com.mibevo.core.messages.CoreMessageListener;
import com.mibevo.core.messages.CorePacketListener;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.MessageChannel;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** Core applications on the core bus stand-in, over loopback. */
class BusTest {

	private final Multiplexor mux = new Multiplexor("bus-test");
	private int port;

	/**
	 * Binds port 0 so the system picks a free port, then closes the socket so a server can listen
	 * there.
	 */
	BusTest() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
	}

	@AfterEach
	void stop() {
		mux.stop();
	}

	private CoreURL url() {
		return new CoreURL("scream://127.0.0.1:" + port);
	}

	/** An application that writes down what it hears: "start", "recovered", "msg type sender seq ours values". */
	private class App extends BaseCoreApp3 implements CorePacketListener {
		/**
		 * The app's callbacks write to it and the test thread reads it through next, so it is a
		 * blocking queue.
		 */
		final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		private final MessageParser parser = new MessageParser();

		App(String name) {
			super(BusTest.this.mux, CommandTree.getRoot(), name);
			setPacketListener(this);
			// A short retry time lets a reconnect or a retried connect land within next's
			// five-second wait.
			getConnection().setRetryTime(300);
		}

		@Override
		public void onMessage(ByteArray msg, boolean isOurs) {
			// One parser is reused, reset onto each incoming buffer.
			parser.setBuffer(msg);
			StringBuilder sb = new StringBuilder("msg ").append(parser.getMsgType()).append(' ')
					.append(parser.getMsgSenderString()).append(' ').append(parser.getSequenceNumber()).append(' ')
					.append(isOurs);
			// Walks the remaining tags in order; values print as text, so a Y boolean reads true
			// and a long reads as its digits.
			while (parser.hasNext())
				sb.append(' ').append(parser.nextTag()).append('=').append(parser.valueAsString());
			heard.add(sb.toString());
		}

		@Override
		protected void onCoreStartOfSession(String session) {
			heard.add("start");
		}

		@Override
		protected void onCoreRecovered() {
			// Calls the base first, then records isCaughtUp; every test expects true at this
			// point.
			super.onCoreRecovered();
			heard.add("recovered " + isCaughtUp());
		}

		void send(String text) {
			// Deferred through invokeLater like every other action on the app; the text is parsed
			// into a pooled buffer, finished and flipped before it is sent.
			mux.invokeLater(() -> {
				MessageBuilder b = new MessageBuilder(getName());
				b.setBuffer(getByteArrayFromPool());
				// Text form: the message type, a space, then tags separated by |, each tag=value
				// or tag:letter=value.
				com.mibevo.core.messages.MsgTextParser.parse(text, b);
				b.finishAndFlip();
				sendMessage(b.getBuffer());
			});
		}

		String next() throws InterruptedException {
			// Each event gets five seconds; a null poll fails the test here.
			String s = heard.poll(5, TimeUnit.SECONDS);
			assertNotNull(s, "nothing heard");
			return s;
		}
	}

	private ScreamServer startServer() throws Exception {
		ScreamServer server = new ScreamServer(mux);
		server.listen(url());
		return server;
	}

	private App connect(String name) {
		App app = new App(name);
		// The connect is deferred, so the App comes back before any event is heard.
		mux.invokeLater(() -> app.connect(url(), name, "pw"));
		return app;
	}

	@Test
	void relaysEachMessageToAllApplicationsTheSenderToo() throws Exception {
		startServer();
		mux.start();
		App a = connect("A");
		App b = connect("B");
		for (App app : new App[] { a, b }) {
			assertEquals("start", app.next());
			assertEquals("recovered true", app.next());
		}
		// A's own copy returns marked true with sequence 1; B receives the same message marked
		// false.
		a.send("20483 5300=ACC|5308:I=12|44:F=1.05");
		assertEquals("msg 20483 A 1 true 5300=ACC 5308=12 44=1.05", a.next());
		assertEquals("msg 20483 A 1 false 5300=ACC 5308=12 44=1.05", b.next());
	}

	@Test
	void replaysTheSessionToALateApplicationThenRecovers() throws Exception {
		ScreamServer server = startServer();
		// Published before the multiplexor starts, so it is the session's first message, sequence
		// 1 from sender SCREAM.
		server.publishText("21021 1=first");
		mux.start();
		App a = connect("A");
		// Drops A's start and recovered lines.
		a.next();
		a.next();
		a.send("20483 2=second");
		// Waits for A's own copy, sequence 2, so the session holds both messages before Late
		// connects.
		a.next();
		App late = connect("Late");
		// Late hears start, then the whole session in sequence order, and only then recovered.
		assertEquals("start", late.next());
		assertEquals("msg 21021 SCREAM 1 false 1=first", late.next());
		assertEquals("msg 20483 A 2 false 2=second", late.next());
		assertEquals("recovered true", late.next());
	}

	@Test
	void publishesMessagesWrittenAsText() throws Exception {
		ScreamServer server = startServer();
		mux.start();
		App a = connect("A");
		a.next();
		a.next();
		// The value "ACC 1" keeps its space because tags split on |, and 9000000000 survives as a
		// long beyond int range.
		mux.invokeLater(() -> server.publishText("20994 5300=ACC 1|5304:B=Y|5312:L=9000000000"));
		assertEquals("msg 20994 SCREAM 1 false 5300=ACC 1 5304=true 5312=9000000000", a.next());
	}

	@Test
	void reconnectsWhenTheServerReturns() throws Exception {
		// The server gets its own multiplexor, so stopping it drops the server while A's
		// multiplexor keeps running.
		Multiplexor serverMux = new Multiplexor("server");
		ScreamServer first = new ScreamServer(serverMux);
		first.listen(url());
		serverMux.start();
		mux.start();
		App a = connect("A");
		assertEquals("start", a.next());
		a.next();
		serverMux.stop();
		// Gives A time to notice the lost connection before isCaughtUp is checked.
		Thread.sleep(500);
		assertFalse(a.isCaughtUp());

		// A fresh server on the same port starts a new session, so A's next message has sequence 1
		// again.
		Multiplexor again = new Multiplexor("server-again");
		ScreamServer second = new ScreamServer(again);
		second.listen(url());
		again.start();
		try {
			assertEquals("start", a.next());
			assertEquals("recovered true", a.next());
			a.send("20483 1=back");
			assertEquals("msg 20483 A 1 true 1=back", a.next());
		} finally {
			again.stop();
		}
	}

	@Test
	void localServerHandsClientMessagesToTheApplicationAndBack() throws Exception {
		startServer();
		BlockingQueue<String> local = new LinkedBlockingQueue<>();
		CoreAppWithLocalScreamServer app = new CoreAppWithLocalScreamServer(mux, CommandTree.getRoot(), "STP",
				new ByteArrayMsgPool());
		app.setLocalScreamMessageListener(new CoreMessageListener() {
			@Override
			public void onMessage(MessageParser parser, boolean isOurs) {
				// Steps to the first tag so valueAsString gives "order"; the reply rewinds the
				// buffer to getStartPos so the whole message goes back.
				parser.nextTag();
				local.add(parser.getMsgType() + " " + parser.getMsgSenderString() + " " + parser.valueAsString());
				// answered to every local client
				app.getLocalScreamPacketSender().sendMessage(parser.getBuffer().position(parser.getStartPos()));
			}

			@Override
			public String getName() {
				return "test";
			}
		});
		int localPort;
		try (ServerSocket s = new ServerSocket(0)) {
			localPort = s.getLocalPort();
		}
		app.startLocalServer(new CoreURL("scream://127.0.0.1:" + localPort));
		mux.start();
		App client = new App("Client");
		mux.invokeLater(() -> client.connect(new CoreURL("scream://127.0.0.1:" + localPort), "Client", null));
		assertEquals("start", client.next());
		assertEquals("recovered true", client.next());
		client.send("20610 1=order");
		assertEquals("20610 Client order", local.poll(5, TimeUnit.SECONDS));
		// The echo arrives as the client's own message with sequence 0.
		assertEquals("msg 20610 Client 0 true 1=order", client.next());
	}

	@Test
	void launcherConnectsTheNamedApplicationAndServesItsLocalClients() throws Exception {
		BlockingQueue<Object> logins = new LinkedBlockingQueue<>();
		// replay is overridden to capture each logged-in client's attachment instead of replaying.
		ScreamServer server = new ScreamServer(mux) {
			@Override
			protected void replay(MessageChannel client, int from) {
				logins.add(client.getAttachment());
			}
		};
		server.listen(url());
		mux.start();
		int localPort;
		try (ServerSocket s = new ServerSocket(0)) {
			localPort = s.getLocalPort();
		}
		// Arguments: the application class, its name, the upstream URL with user name and password
		// in its query, and the local server URL.
		CoreAppLauncher.main(new String[] { CoreAppWithLocalScreamServer.class.getName(), "STP",
				url() + "?Username=stp&Password=pw", "scream://127.0.0.1:" + localPort });
		// The attachment is the user name from the URL, which shows the launcher logged in
		// upstream.
		assertEquals("stp", logins.poll(5, TimeUnit.SECONDS));
		App client = new App("Client");
		mux.invokeLater(() -> client.connect(new CoreURL("scream://127.0.0.1:" + localPort), "Client", null));
		assertEquals("start", client.next());
		assertEquals("recovered true", client.next());
	}

	@Test
	void connectFailureIsRetried() throws Exception {
		mux.start();
		App a = connect("A");
		// Nothing listens yet, so the connect fails and nothing is heard in this time.
		Thread.sleep(700);
		assertNull(a.heard.poll());
		// A server appearing now must be found by a retry within next's wait.
		startServer();
		assertEquals("start", a.next());
	}
}
