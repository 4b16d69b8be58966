/*
 * Runs a FIX acceptor that answers a connecting client's session-level messages and writes each
 * received message to a capture file. FixServer calls back into the listener methods.
 * onFIXMessageReceived reads the header up to the sending time, then handles logon checks,
 * sequence checks, sequence resets, test requests, logouts and resend requests from that same
 * parser position, and finally logs the whole message. Every outbound message is built in the one
 * shared builder and queued with fixServer.addMessage. Read timeouts drive a two-step probe: a
 * test request first, then a logout if the next timeout comes with nothing received.
 */
package com.mibevo.core.network.fix.test;

import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.network.fix.FixServer;
import com.mibevo.core.network.fix.FixSessionListener;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FixServerTest implements FixSessionListener {

	private FixServer fixServer;
	/**
	 * Shared by every send method, so each one clears it before writing its header fields.
	 */
	private FixMsgBuilder builder = new FixMsgBuilder(1024, true);
	private FixMsgParser parser = new FixMsgParser();
	/**
	 * Shared by logFixMessage and the exit command; both empty it before use.
	 */
	private StringBuilder sb = new StringBuilder(1024);
	/**
	 * Set by sendTestRequest and cleared by any received message. If it is still set at the next
	 * read timeout, the session is logged off.
	 */
	private boolean pendingDisconnect = false;
	private BufferedWriter capture;
	private CoreURL coreURL;

	/**
	 * Creates the server without a URL and does not start it. The configure command supplies the
	 * URL and the start command starts it.
	 */
	public FixServerTest(Multiplexor mux, CommandTree tree, String name) throws IOException {

		// The property is joined directly to "out.txt", so its value must end with a separator.
		// FileWriter truncates any capture file that already exists.
		String dirpath = System.getProperty("CORE_FILE_PATH", "." + File.separator);
		capture = new BufferedWriter(new FileWriter(dirpath + "out.txt"));
		Logger.event("Opening Capture File : " + dirpath + "out.txt");

		fixServer = new FixServer(this, true, mux, tree, name);

		addCommands(tree);
	}

	/**
	 * Sets the URL and starts the server at once, but registers no commands; main calls
	 * addCommands afterwards.
	 */
	public FixServerTest(CoreURL url, Multiplexor mux, CommandTree tree, String name) throws IOException {

		String dirpath = System.getProperty("CORE_FILE_PATH", "." + File.separator);
		capture = new BufferedWriter(new FileWriter(dirpath + "out.txt"));
		Logger.event("Opening Capture File : " + dirpath + "out.txt");

		// mask the password before logging the URL
		Logger.event("URL String : " + url.toString().replaceAll("(?i)(Password=)[^&]*", "$1****"));

		fixServer = new FixServer(this, true, mux, tree, name);
		fixServer.setURL(url);
		fixServer.start();

	}

	@Override
	public void onConnected() {
		Logger.event("FIX Listener onConnected() called");
	}

	@Override
	public void onDisconnected() {
		Logger.event("FIX Listener onDisconnected() called");

		fixServer.start();
	}

	@Override
	public void onFIXMessageReceived(ByteArray msg) {
		Logger.event("FIX Listener onMessageReceived() called");

		if (pendingDisconnect) {
			pendingDisconnect = false;
		}

		try {
			parser.init(msg);

			String sender = null;
			String target = null;
			String msgType = null;
			int msgSeqNo = -1;

			// parse message header
			while (parser.hasNext()) {

				short tag = parser.tag();

				// Header tags are stored and the loop continues. Reaching tag 52 skips its value
				// and leaves the switch, and the break below ends the loop. This leaves the parser
				// just after the sending time for the type-specific loops.
				switch (tag) {
				    case 35:
					    msgType = parser.valueAsString();
					    continue;
				    case 49:
					    sender = parser.valueAsString();
					    continue;
				    case 56:
					    target = parser.valueAsString();
					    continue;
				    case 34:
					    msgSeqNo = parser.valueAsInt();
					    continue;
				    case 52:
					    parser.skipValue();
					    break;
				    default:
					    parser.skipValue();
					    continue;
				}

				// break out of loop once the sending time (52) is reached
				break;
			}

			// once logged in check if sequence is correct, if not then logout/resend
			if (FixMsgType.getByType(msgType.getBytes()).equals(FixMsgType.LOGON)) {

				String error = null;
				// The incoming sender and target must match this server's target and sender IDs,
				// in that crossed order.
				if ((error = authenticate(sender, target)) != null) {

					// send logout with the reason and disconnect
					sendLogout(error);
					// The logout is queued before logoff, so it is sent ahead of the session being
					// closed.
					fixServer.logoff();
					fixServer.setLoggedIn(false);
					return;
				}

				// parse message fields looking for heartbeat time value
				int expectedHbInterval = -1;
				while (parser.hasNext()) {

					short tag = parser.tag();

					if (tag == 108) {
						// If tag 108 is absent, -1 is passed on to setReadTimeout unchanged.
						expectedHbInterval = parser.valueAsInt();
						break;
					}
					parser.skipValue();
				}

				// reply to logon request
				sendLogon();

				// set flag
				fixServer.setLoggedIn(true);

				// set the socket read timeout based on the server's expected heartbeat interval
				fixServer.setReadTimeout(expectedHbInterval);

				// schedule the first heartbeat timeout
				fixServer.scheduleHeartBeat();
			}

			// check if sequence number is ok, and if a GapFill was triggered, else reset the current sequence number
			byte gapFill = 32;
			// -1 means no reset value was read. gapFill starts as something other than 'N', so a
			// normal message gets the full number check.
			int newSeqNo = -1;

			// is this a sequence reset
			if (FixMsgType.getByType(msgType.getBytes()).equals(FixMsgType.SEQUENCE_RESET)) {
				
				// Reads every remaining field of the reset, so nothing is left for the later loops
				// on this message.
				while (parser.hasNext()) {
					
					short tag = parser.tag();
					
					if (tag == 36) {
						newSeqNo = parser.valueAsInt();
					}
					else if (tag == 123) {
						gapFill = parser.valueAsByte();
					}
					else {
						parser.skipValue();
					}
				}
			}
			
			// For example, with 5 expected, sequence 3 gives -1 and a logout, 7 gives 1 and a
			// resend request, and 5 gives 0.
			switch (inSequence(gapFill, msgSeqNo)) {
			case -1:
				// disconnect only if is Lower than expected. otherwise resend
				sendLogout("Sequence Number too low. Expected " + fixServer.getInboundSequenceNumber());
				fixServer.logoff();
				fixServer.setLoggedIn(false);
				break;
			case 1:
				// The request runs from the expected inbound number to the server's resend
				// maximum.
				sendResendRequest(fixServer.getInboundSequenceNumber(), fixServer.getResendRequestMax());
				fixServer.setInResendRequest(true);
				// consume FIX message - it's out of sequence
				break;
			case 0:
				// A reset with NewSeqNo 10 stores 9. Any other in-sequence message stores its own
				// sequence number.
				fixServer.setInboundSequenceNumber(newSeqNo != -1 ? newSeqNo -1 : msgSeqNo);
				break;
			}

			// respond to heartbeat test request
			if (FixMsgType.getByType(msgType.getBytes()).equals(FixMsgType.TEST_REQUEST)) {

				// parse message fields looking for test request id
				String id = null;
				while (parser.hasNext()) {

					short tag = parser.tag();

					// If no 112 arrives, id stays null and the heartbeat is sent without a test
					// request id.
					if (tag == 112) {
						id = parser.valueAsString();
						break;
					}
					parser.skipValue();
				}

				// send out heartbeat reply
				sendHeartBeat(id);
			}

			// respond to the disconnect logout
			if (FixMsgType.getByType(msgType.getBytes()).equals(FixMsgType.LOGOUT)) {
				sendLogout("responding to server logoff.");

				fixServer.logoff();
				fixServer.setLoggedIn(false);
			}
			
			// resend any missed fix messages
			if (FixMsgType.getByType(msgType.getBytes()).equals(FixMsgType.RESEND_REQUEST)) {
				
				int begin = -1, end = -1;
				while (parser.hasNext()) {
					
					short tag = parser.tag();
					// A missing begin or end stays -1 and is passed to resendMessages as is.
					if (tag == 7) {
						begin = parser.valueAsInt();
						continue;
					}
					else if (tag == 16) {
						end = parser.valueAsInt();
						continue;
					}
					parser.skipValue();
				}
				
				fixServer.resendMessages(begin, end);
			}

			// reset stored pending parse position
			parser.reset();

			// capture the message for enquiry
			logFixMessage(parser);
		} catch (Exception e) {
			// Any parse or send failure is logged, and the message is then dropped without being
			// captured.
			Logger.alert(e);
		}
	}

	@Override
	public void onMessageSent() {
		// Every send pushes the heartbeat timer out, so heartbeats go only after an idle interval.
		Logger.event("FIX Listener onMessageSent() called");

		// extend the heartbeat timeout timer
		fixServer.scheduleHeartBeat();
	}

	@Override
	public void onReadTimeout() {
		Logger.event("FIX Listener onReadTimeout() called");

		try {
			// has read timeout after we sent a non responsive test request

			if (pendingDisconnect) {

				sendLogout("Read timeout. Server is Non Responsive to TestRequest attempt.");

				fixServer.logoff();
				pendingDisconnect = false;
			} else {

				// First timeout while logged in: probe the peer. The pendingDisconnect flag then
				// decides the next timeout.
				if (fixServer.isLoggedIn()) {

					// no message was read within the timeout, probe the peer
					sendTestRequest();
				} else {
					Logger.event("FIX Listener onReadTimeout() called when LoggedIn=false");
					// A timeout before logon restarts the server rather than probing.
					fixServer.restart();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public void onHeartBeatTimeout() {
		Logger.event("FIX Listener onHeartBeatTimeout() called");

		try {
			// A heartbeat without a test request id. The timer is rescheduled below even if this
			// send throws.
			sendHeartBeat(null);
		} catch (Exception e) {
			Logger.error(e);
		}

		// set another timer to run when the heartbeat is expected
		fixServer.scheduleHeartBeat();
	}

	@Override
	public void onLogout() {
		Logger.event("FIX Listener onLogout() called");

		// stop sending messages, but not receiving incoming ones
		fixServer.stop(false);
	}
	
	/**
	 * Returns -1 if the number is below the expected one, 1 if above, and 0 if equal or if gapFill
	 * is 'N'.
	 */
	private int inSequence(byte gapFill, int msgSeqNo) {
		// compare against the expected inbound sequence number; a GapFill of 'N' is always accepted
		int expected = fixServer.getInboundSequenceNumber();

		if (gapFill != 78) {
			if (msgSeqNo < expected)
				return -1;
			else if (msgSeqNo > expected)
				return 1;
		}

		return 0;
	}

	private String authenticate(String sender, String target) {
		// For example, with senderCompId=Server and targetCompId=Client, a logon from Client to
		// Server passes.
		if (sender == null || !(fixServer.getTargetCompID().equals(sender))) {
			return "Invalid SenderCompId";
		}
		if (target == null || !(fixServer.getSenderCompID().equals(target))) {
			return "Invalid TargetCompId";
		}
		return null;
	}

	/**
	 * Expects the parser to be back at the first field. Each field is written as tag=value
	 * followed by the two literal characters ^A, and each message ends with CRLF. The file is
	 * flushed after every message.
	 */
	private void logFixMessage(FixMsgParser parser) throws Exception {

		sb.delete(0, sb.length());
		while (parser.hasNext()) {

			sb.append(parser.tag()).append('=').append(parser.valueAsString()).append("^A");
		}
		sb.append("\r\n");

		String msg = sb.toString();
		capture.write(msg);
		capture.flush();
		Logger.event(msg);
	}

	/**
	 * Sends the logon reply with tag 98 set to '0' and this server's heartbeat interval. Username
	 * and password are added only when configured.
	 */
	private void sendLogon() throws Exception {

		builder.clear();
		builder.put((short) 35, FixMsgType.LOGON.getType());
		builder.putString((short) 49, fixServer.getSenderCompID());
		builder.putString((short) 56, fixServer.getTargetCompID());
		builder.putInt((short) 34, fixServer.getOutboundSequenceNumber());
		builder.putTime((short) 52, System.currentTimeMillis());
		builder.putInt((short) 108, fixServer.getHeartBeatInterval());

		builder.putByte((short) 98, (byte) '0');

		if (fixServer.getUsername() != null) {
			builder.putString((short) 553, fixServer.getUsername());
		}

		if (fixServer.getPassword() != null) {
			builder.putString((short) 554, fixServer.getPassword());
		}

		fixServer.addMessage(builder.frameMessage(fixServer.getFIXVersion()));
	}

	private void sendHeartBeat(String testReqId) throws Exception {

		builder.clear();
		builder.put((short) 35, FixMsgType.HEARTBEAT.getType());
		builder.putString((short) 49, fixServer.getSenderCompID());
		builder.putString((short) 56, fixServer.getTargetCompID());
		builder.putInt((short) 34, fixServer.getOutboundSequenceNumber());
		builder.putTime((short) 52, System.currentTimeMillis());

		// test request id
		if (testReqId != null) {
			builder.putString((short) 112, testReqId);
		}

		fixServer.addMessage(builder.frameMessage(fixServer.getFIXVersion()));
	}

	/**
	 * The test request id is the current outbound sequence number, written as an integer. The
	 * probe state is set only after the message is queued.
	 */
	private void sendTestRequest() throws Exception {

		builder.clear();
		builder.put((short) 35, FixMsgType.TEST_REQUEST.getType());
		builder.putString((short) 49, fixServer.getSenderCompID());
		builder.putString((short) 56, fixServer.getTargetCompID());
		builder.putInt((short) 34, fixServer.getOutboundSequenceNumber());
		builder.putTime((short) 52, System.currentTimeMillis());

		// test request id
		builder.putInt((short) 112, fixServer.getOutboundSequenceNumber());

		fixServer.addMessage(builder.frameMessage(fixServer.getFIXVersion()));

		pendingDisconnect = true;
	}
	
	/**
	 * Asks the peer to resend from begin to end, using the same header fields as the other send
	 * methods.
	 */
	private void sendResendRequest(int begin, int end) throws Exception {

		builder.clear();
		builder.put((short) 35, FixMsgType.RESEND_REQUEST.getType());
		builder.putString((short) 49, fixServer.getSenderCompID());
		builder.putString((short) 56, fixServer.getTargetCompID());
		builder.putInt((short) 34, fixServer.getOutboundSequenceNumber());
		builder.putTime((short) 52, System.currentTimeMillis());

		// requested sequence range
		builder.putInt((short) 7, begin);
		builder.putInt((short) 16, end);

		fixServer.addMessage(builder.frameMessage(fixServer.getFIXVersion()));
	}
	
	/**
	 * The reason, when given, goes in tag 58.
	 */
	private void sendLogout(String reason) throws Exception {

		builder.clear();
		builder.put((short) 35, FixMsgType.LOGOUT.getType());
		builder.putString((short) 49, fixServer.getSenderCompID());
		builder.putString((short) 56, fixServer.getTargetCompID());
		builder.putInt((short) 34, fixServer.getOutboundSequenceNumber());
		builder.putTime((short) 52, System.currentTimeMillis());

		if (reason != null) {
			builder.putString((short) 58, reason);
		}

		fixServer.addMessage(builder.frameMessage(fixServer.getFIXVersion()));
	}

	private void exit() {

		// System.exit is reached only if close succeeds. On an IOException the process keeps
		// running.
		try {
			Logger.event("Closing Capture File.");
			capture.close();
			System.exit(0);
		} catch (IOException e) {
			Logger.alert(e);
		}
	}

	public void addCommands(CommandTree tree) {

		tree.addCommand(new Command("exit") {
			@Override
			public String execute(String[] args) {

				// The empty result is returned only if the capture file fails to close, since a
				// successful exit never returns.
				sb.setLength(0);
				FixServerTest.this.exit();

				return sb.toString();
			}
		});

		tree.addCommand(new Command("wantRead") {
			@Override
			public String execute(String[] args) {

				// Needs one argument. parseBoolean gives true only for "true" in any letter case,
				// so any other value disables reading.
				boolean enable = Boolean.parseBoolean(args[0]);
				fixServer.wantRead(enable);

				return (enable) ? "OnRead() Enabled" : "OnRead() Disabled";
			}
		});

		tree.addCommand(new Command("configure") {
			@Override
			public String execute(String[] args) {

				try {
					// An unparseable URL leaves the previous URL in place. A null result means
					// success.
					coreURL = new CoreURL(args[0]);
				} catch (Exception ex) {
					return getName() + " not started, could not set URL: " + args[0];
				}

				// configure worker object with these parms
				fixServer.setURL(coreURL);

				// return success
				return null;
			}
		});

		tree.addCommand(new Command("start") {
			@Override
			public String execute(String[] args) {

				// initiate logon process
				fixServer.start();

				// return success
				return null;
			}

		});
	}

	public static void main(String[] args) {

		String name = "FixServerTest";
		FixServerTest app = null;
		Multiplexor mux;

		try {
			mux = new Multiplexor(name);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		CommandTree tree = CommandTree.getRoot();

		String urlStr = (args.length > 0) ? args[0]
				: "fix://localhost:12345?fixVersion=44&senderCompId=Server&targetCompId=Client&hbInterval=30&Username=demo.user&Password=<PASSWORD>";
		// The first command-line argument, when present, replaces the built-in default URL.
		CoreURL url = new CoreURL(urlStr);

		try {
			app = new FixServerTest(url, mux, tree, name);
			app.addCommands(tree);
			// The multiplexor is started only after the app is built. A constructor failure is
			// logged and leaves it unstarted.
			mux.start();
		} catch (Exception e) {
			Logger.alert(e);
		}
	}
}
