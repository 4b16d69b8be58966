package fixpeer;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.Group;
import quickfix.Log;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.MessageFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for a FIX counterparty that connects to FixServerTest: a FIX 4.4 initiator built on
 * QuickFIX/J. It logs on (ResetSeqNumFlag=Y), keeps the session alive with heartbeats and prints
 * every message both ways with | for the field delimiter. Its header puts 49, 56 and 34 before
 * SendingTime (52), as the platform's own messages do.
 *
 * Usage: FixClient host port [senderCompID targetCompID [hbInterval]]
 * (defaults Client, Server, 30). Typed commands: testRequest id, highSeq [gap], logout [text],
 * logon, exit.
 */
public class FixClient implements Application {

	private static final int[] HEADER_ORDER = { 8, 9, 35, 49, 56, 34, 52 };

	/** Everything received, raw, in order. */
	public final BlockingQueue<String> incoming = new LinkedBlockingQueue<>();

	private final SessionID sessionID;
	private final SocketInitiator initiator;

	/** A message whose header writes its fields in HEADER_ORDER. */
	public static class OrderedMessage extends Message {
		@Override
		protected Header newHeader() {
			return new Header(HEADER_ORDER);
		}
	}

	private static class OrderedMessageFactory implements MessageFactory {
		private final DefaultMessageFactory groups = new DefaultMessageFactory();

		@Override
		public Message create(String beginString, String msgType) {
			Message m = new OrderedMessage();
			m.getHeader().setString(35, msgType);
			return m;
		}

		@Override
		public Group create(String beginString, String msgType, int correspondingFieldID) {
			return groups.create(beginString, msgType, correspondingFieldID);
		}
	}

	/** Prints each message both ways, and keeps the incoming ones in received when it is given. */
	public static class PrintingLog implements Log {
		private final BlockingQueue<String> received;

		public PrintingLog(BlockingQueue<String> received) {
			this.received = received;
		}

		@Override
		public void onIncoming(String message) {
			if (received != null)
				received.add(message);
			System.out.println("IN   " + message.replace('\u0001', '|'));
		}

		@Override
		public void onOutgoing(String message) {
			System.out.println("OUT  " + message.replace('\u0001', '|'));
		}

		@Override
		public void onEvent(String text) {
			System.out.println("EVENT " + text);
		}

		@Override
		public void onErrorEvent(String text) {
			System.out.println("ERROR " + text);
		}

		@Override
		public void clear() {
		}
	}

	public FixClient(String host, int port, String sender, String target, int hbInterval) throws ConfigError {
		sessionID = new SessionID("FIX.4.4", sender, target);
		SessionSettings settings = new SessionSettings();
		settings.setString(sessionID, "ConnectionType", "initiator");
		settings.setString(sessionID, "SocketConnectHost", host);
		settings.setLong(sessionID, "SocketConnectPort", port);
		settings.setLong(sessionID, "HeartBtInt", hbInterval);
		settings.setLong(sessionID, "ReconnectInterval", 5);
		settings.setString(sessionID, "StartTime", "00:00:00");
		settings.setString(sessionID, "EndTime", "00:00:00");
		settings.setString(sessionID, "ResetOnLogon", "Y");
		settings.setString(sessionID, "UseDataDictionary", "Y");
		settings.setString(sessionID, "DataDictionary", "FIX44.xml");
		LogFactory logs = id -> new PrintingLog(incoming);
		initiator = new SocketInitiator(this, new MemoryStoreFactory(), settings, logs, new OrderedMessageFactory());
	}

	public void start() throws ConfigError {
		initiator.start();
	}

	public void stop() {
		initiator.stop(true);
	}

	public Session session() {
		return Session.lookupSession(sessionID);
	}

	public void testRequest(String id) {
		session().generateTestRequest(id);
	}

	/** Skips gap sequence numbers, then sends a heartbeat, which the server sees as too high. */
	public void highSeq(int gap) throws IOException {
		Session s = session();
		s.setNextSenderMsgSeqNum(s.getExpectedSenderNum() + gap);
		Message heartbeat = new OrderedMessage();
		heartbeat.getHeader().setString(35, "0");
		s.send(heartbeat);
	}

	public void logout(String text) {
		session().logout(text);
	}

	@Override
	public void onCreate(SessionID id) {
	}

	@Override
	public void onLogon(SessionID id) {
		System.out.println("LOGGED ON " + id);
	}

	@Override
	public void onLogout(SessionID id) {
		System.out.println("LOGGED OUT " + id);
	}

	@Override
	public void toAdmin(Message message, SessionID id) {
	}

	@Override
	public void fromAdmin(Message message, SessionID id) {
	}

	@Override
	public void toApp(Message message, SessionID id) {
	}

	@Override
	public void fromApp(Message message, SessionID id) {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: FixClient host port [senderCompID targetCompID [hbInterval]]");
			return;
		}
		FixClient client = new FixClient(args[0], Integer.parseInt(args[1]),
				args.length > 3 ? args[2] : "Client", args.length > 3 ? args[3] : "Server",
				args.length > 4 ? Integer.parseInt(args[4]) : 30);
		client.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 2);
			try {
				switch (w[0]) {
				case "testRequest":
					client.testRequest(w.length > 1 ? w[1] : "TEST");
					break;
				case "highSeq":
					client.highSeq(w.length > 1 ? Integer.parseInt(w[1]) : 5);
					break;
				case "logout":
					client.logout(w.length > 1 ? w[1] : null);
					break;
				case "logon":
					client.session().logon();
					break;
				case "exit":
					client.stop();
					return;
				case "":
					break;
				default:
					System.out.println("Commands: testRequest id, highSeq [gap], logout [text], logon, exit");
				}
			} catch (Exception e) {
				System.out.println(w[0] + " failed: " + e);
			}
		}
	}
}
