package com.mibevo.core.network.fix;

import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.multiplexor.MultiplexorAdapter;
import com.mibevo.core.multiplexor.MultiplexorListener;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A FIX acceptor for one session at a time, on the host and port of its URL. It splits what it
 * reads into messages for its listener, numbers and writes what the listener adds, keeps it for a
 * resend request, and runs the session's heartbeat and read timers. The listener answers the
 * session messages itself. Each accepted connection starts a new session, at sequence number 1
 * both ways. connect() makes it the initiator of the session instead, to the same address.
 *
 * URL parameters: fixVersion (44), senderCompId, targetCompId, hbInterval (seconds, 30),
 * Username, Password.
 */
public class FixServer extends MultiplexorAdapter {

	private static final EnumSet<FixMsgType> SESSION_TYPES = EnumSet.of(FixMsgType.HEARTBEAT,
			FixMsgType.TEST_REQUEST, FixMsgType.RESEND_REQUEST, FixMsgType.REJECT,
			FixMsgType.SEQUENCE_RESET, FixMsgType.LOGOUT, FixMsgType.LOGON);

	private final FixSessionListener listener;
	private final Multiplexor mux;
	private final String name;
	private final FixMsgBuilder builder;
	private final FixMsgParser parser = new FixMsgParser();
	private final MultiplexorListener heartBeatTimer;

	private CoreURL url;
	private String fixVersion = "44";
	private String senderCompID;
	private String targetCompID;
	private String username;
	private String password;
	private int heartBeatInterval = 30;

	private ServerSocketChannel server;
	private SocketChannel session;
	private final ByteBuffer in = ByteBuffer.allocate(65536);
	private final ArrayDeque<ByteBuffer> out = new ArrayDeque<>();
	private final Map<Integer, byte[]> sent = new HashMap<>();
	private int outboundSeq = 1;
	private int lastInboundSeq = 0;
	private boolean loggedIn;
	private boolean inResendRequest;
	private boolean sending = true;
	private boolean reading = true;
	private boolean loggingOff;

	/**
	 * @param useMillis whether the timestamps that it writes carry milliseconds
	 * @param tree the process's commands; the server adds none
	 */
	public FixServer(FixSessionListener listener, boolean useMillis, Multiplexor mux, CommandTree tree, String name)
			throws IOException {
		this.listener = listener;
		this.mux = mux;
		this.name = name;
		this.builder = new FixMsgBuilder(1024, useMillis);
		this.heartBeatTimer = new TimerListener();
	}

	/** Takes the address and the session settings; a listener on another address is closed. */
	public void setURL(CoreURL url) {
		if (server != null && this.url != null
				&& !(url.getHost().equals(this.url.getHost()) && url.getPort() == this.url.getPort()))
			closeServer();
		this.url = url;
		fixVersion = param(url, "fixVersion", fixVersion);
		senderCompID = param(url, "senderCompId", null);
		targetCompID = param(url, "targetCompId", null);
		heartBeatInterval = Integer.parseInt(param(url, "hbInterval", "30"));
		username = param(url, "Username", null);
		password = param(url, "Password", null);
	}

	private static String param(CoreURL url, String name, String otherwise) {
		String v = url.getParameter(name);
		return v != null ? v : otherwise;
	}

	/** Listens at the URL's address, unless it already does. */
	public void start() {
		if (server != null)
			return;
		if (url == null) {
			Logger.error(name, "no URL to listen at: configure one first");
			return;
		}
		try {
			server = ServerSocketChannel.open();
			server.setOption(StandardSocketOptions.SO_REUSEADDR, true);
			server.bind(new InetSocketAddress(url.getHost(), url.getPort()));
			mux.listen(server, this);
			Logger.event(name, "listening on", url.getHost() + ":" + url.getPort());
		} catch (IOException e) {
			Logger.error(name, "cannot listen on", url.getHost() + ":" + url.getPort(), e);
			closeServer();
		}
	}

	/**
	 * Connects to the URL's address, unless connected: onConnected follows, or onDisconnected when
	 * the connection fails.
	 */
	public void connect() {
		if (session != null || url == null)
			return;
		try {
			SocketChannel channel = SocketChannel.open();
			channel.configureBlocking(false);
			channel.connect(new InetSocketAddress(url.getHost(), url.getPort()));
			mux.connect(channel, this);
			Logger.event(name, "connecting to", url.getHost() + ":" + url.getPort());
		} catch (IOException e) {
			Logger.error(name, "cannot connect to", url.getHost() + ":" + url.getPort(), e.getMessage());
			listener.onDisconnected();
		}
	}

	/** Drops the connection, if any, and listens again. */
	public void restart() {
		if (session != null)
			disconnect();
		start();
	}

	/**
	 * Stops sending and the heartbeat; stop(true) also closes the connection and stops listening,
	 * while stop(false) keeps receiving.
	 */
	public void stop(boolean closeConnection) {
		sending = false;
		mux.cancelTimeout(heartBeatTimer);
		if (closeConnection) {
			if (session != null)
				disconnect();
			closeServer();
		}
	}

	/** Closes the connection once all that was added has been written. */
	public void logoff() {
		loggingOff = true;
		if (session != null && out.isEmpty())
			disconnect();
	}

	public void wantRead(boolean want) {
		reading = want;
		if (session != null)
			mux.wantRead(session, want);
	}

	/** Nothing read for seconds, and a fifth more for transit, calls onReadTimeout; 0 or less: never. */
	public void setReadTimeout(int seconds) {
		if (session != null)
			mux.setReadTimeout(session, seconds > 0 ? seconds * 1200 : 0);
	}

	/** Calls onHeartBeatTimeout after the heartbeat interval, replacing the pending call. */
	public void scheduleHeartBeat() {
		if (session != null)
			mux.setTimeout(heartBeatTimer, heartBeatInterval * 1000);
	}

	/** Numbers nothing itself: the message carries getOutboundSequenceNumber() as its 34. */
	public void addMessage(ByteArray msg) {
		if (session == null || !sending) {
			Logger.event(name, "not sending, message dropped");
			return;
		}
		byte[] bytes = Arrays.copyOfRange(msg.array(), msg.position(), msg.limit());
		sent.put(outboundSeq++, bytes);
		out.add(ByteBuffer.wrap(bytes));
		flush();
	}

	/**
	 * Answers a resend request: the application messages from begin to end (0: the last sent)
	 * again with PossDupFlag, and a SequenceReset-GapFill over the session messages.
	 */
	public void resendMessages(int begin, int end) {
		if (session == null)
			return;
		int last = outboundSeq - 1;
		if (end <= 0 || end > last)
			end = last;
		int gapFrom = -1;
		try {
			for (int seq = begin; seq <= end; seq++) {
				byte[] msg = sent.get(seq);
				if (msg == null || isSessionMessage(msg)) {
					if (gapFrom < 0)
						gapFrom = seq;
					continue;
				}
				if (gapFrom >= 0)
					sendGapFill(gapFrom, seq);
				gapFrom = -1;
				resend(msg);
			}
			if (gapFrom >= 0)
				sendGapFill(gapFrom, end + 1);
		} catch (Exception e) {
			Logger.error(name, "resend failed", e);
		}
		flush();
	}

	private boolean isSessionMessage(byte[] msg) throws Exception {
		String type = new FixMsgParser(ByteArray.wrap(msg)).getValueFor((short) 35);
		return type != null && SESSION_TYPES.contains(FixMsgType.getByType(type.getBytes()));
	}

	private void resend(byte[] msg) throws Exception {
		parser.init(ByteArray.wrap(msg));
		builder.clear();
		while (parser.hasNext()) {
			short tag = parser.tag();
			if (tag == 8 || tag == 9 || tag == 10 || tag == 43 || tag == 122) {
				parser.skipValue();
				continue;
			}
			String value = parser.valueAsString();
			if (tag == 52) {
				builder.putByte((short) 43, (byte) 'Y');
				builder.putTime((short) 52, System.currentTimeMillis());
				builder.putString((short) 122, value);
			} else {
				builder.putString(tag, value);
			}
		}
		enqueue(builder.frameMessage(fixVersion));
	}

	private void sendGapFill(int from, int newSeqNo) {
		long now = System.currentTimeMillis();
		builder.clear();
		builder.put((short) 35, FixMsgType.SEQUENCE_RESET.getType());
		builder.putString((short) 49, senderCompID);
		builder.putString((short) 56, targetCompID);
		builder.putInt((short) 34, from);
		builder.putByte((short) 43, (byte) 'Y');
		builder.putTime((short) 52, now);
		builder.putTime((short) 122, now);
		builder.putByte((short) 123, (byte) 'Y');
		builder.putInt((short) 36, newSeqNo);
		enqueue(builder.frameMessage(fixVersion));
	}

	private void enqueue(ByteArray msg) {
		out.add(ByteBuffer.wrap(msg.array(), msg.position(), msg.remaining()));
	}

	private void flush() {
		if (session == null)
			return;
		try {
			while (!out.isEmpty()) {
				ByteBuffer b = out.peek();
				session.write(b);
				if (b.hasRemaining()) {
					mux.wantWrite(session, true);
					return;
				}
				out.poll();
			}
		} catch (IOException e) {
			Logger.error(name, "write failed", e.getMessage());
			disconnect();
			return;
		}
		mux.wantWrite(session, false);
		listener.onMessageSent();
		if (loggingOff && session != null)
			disconnect();
	}

	/** Closes the connection; after a logoff the listener hears onLogout, then onDisconnected. */
	private void disconnect() {
		mux.close(session);
		session = null;
		out.clear();
		mux.cancelTimeout(heartBeatTimer);
		loggedIn = false;
		Logger.event(name, "disconnected");
		if (loggingOff) {
			loggingOff = false;
			listener.onLogout();
		}
		listener.onDisconnected();
	}

	private void closeServer() {
		if (server != null)
			mux.close(server);
		server = null;
	}

	@Override
	public void onAccept(ServerSocketChannel channel) {
		SocketChannel accepted;
		try {
			accepted = channel.accept();
			if (accepted == null)
				return;
			if (session != null) {
				Logger.event(name, "refused", accepted.getRemoteAddress(), ": a session is open");
				accepted.close();
				return;
			}
			accepted.setOption(StandardSocketOptions.TCP_NODELAY, true);
			Logger.event(name, "accepted", accepted.getRemoteAddress());
		} catch (IOException e) {
			Logger.error(name, "accept failed", e);
			return;
		}
		open(accepted);
	}

	/** Starts a session on the channel: both sequence numbers at 1. */
	private void open(SocketChannel channel) {
		session = channel;
		in.clear();
		out.clear();
		sent.clear();
		outboundSeq = 1;
		lastInboundSeq = 0;
		loggedIn = false;
		loggingOff = false;
		inResendRequest = false;
		sending = true;
		mux.register(session, this);
		mux.wantRead(session, reading);
		setReadTimeout(heartBeatInterval);
		listener.onConnected();
	}

	@Override
	public void onConnect(SocketChannel channel) {
		try {
			channel.finishConnect();
			channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
		} catch (IOException e) {
			Logger.error(name, "cannot connect to", url.getHost() + ":" + url.getPort(), e.getMessage());
			mux.close(channel);
			listener.onDisconnected();
			return;
		}
		Logger.event(name, "connected to", url.getHost() + ":" + url.getPort());
		open(channel);
	}

	@Override
	public void onRead(ReadableByteChannel channel) {
		if (channel != session)
			return;
		int n;
		try {
			n = session.read(in);
		} catch (IOException e) {
			n = -1;
		}
		if (n < 0) {
			Logger.event(name, "connection closed by the peer");
			disconnect();
			return;
		}
		in.flip();
		while (session == channel) {
			int end = messageEnd(in.array(), in.position(), in.limit());
			if (end == 0)
				break;
			if (end < 0) {
				Logger.error(name, "garbled FIX data, dropping the connection");
				disconnect();
				return;
			}
			ByteArray msg = ByteArray.wrap(Arrays.copyOfRange(in.array(), in.position(), end));
			in.position(end);
			listener.onFIXMessageReceived(msg);
		}
		in.compact();
		if (session == channel && !in.hasRemaining()) {
			Logger.error(name, "FIX message too long, dropping the connection");
			disconnect();
		}
	}

	/**
	 * Finds the end of the message that starts at from: 8=...^A9=n^A, n bytes, then 10=nnn^A.
	 * @return the index after it, 0 when it is not all there yet, -1 when it is not FIX
	 */
	static int messageEnd(byte[] b, int from, int to) {
		int i = from;
		if (to - i < 2)
			return 0;
		if (b[i] != '8' || b[i + 1] != '=')
			return -1;
		while (i < to && b[i] != 1)
			i++;
		if (i + 3 >= to)
			return 0;
		if (b[++i] != '9' || b[++i] != '=')
			return -1;
		int length = 0;
		while (++i < to && b[i] != 1) {
			if (b[i] < '0' || b[i] > '9')
				return -1;
			length = length * 10 + b[i] - '0';
		}
		int end = i + 1 + length + 7;
		if (i >= to || end > to)
			return 0;
		i += 1 + length;
		if (b[i] != '1' || b[i + 1] != '0' || b[i + 2] != '=' || b[end - 1] != 1)
			return -1;
		return end;
	}

	@Override
	public void onWrite(WritableByteChannel channel) {
		if (channel == session)
			flush();
	}

	@Override
	public void onReadTimeout(long timeNow) {
		listener.onReadTimeout();
	}



	/** The heartbeat timer, apart from the server's own registrations. */
	private class TimerListener extends MultiplexorAdapter {
		@Override
		public void onTimeout(long timeNow) {
			listener.onHeartBeatTimeout();
		}
	}

	public String getFIXVersion() {
		return fixVersion;
	}

	public String getSenderCompID() {
		return senderCompID;
	}

	public String getTargetCompID() {
		return targetCompID;
	}

	/** In seconds. */
	public int getHeartBeatInterval() {
		return heartBeatInterval;
	}

	/** @return null when the URL has none */
	public String getUsername() {
		return username;
	}

	/** @return null when the URL has none */
	public String getPassword() {
		return password;
	}

	/** The EndSeqNo of a resend request: 0, all that follows. */
	public int getResendRequestMax() {
		return 0;
	}

	/** The number that the next inbound message must carry. */
	public int getInboundSequenceNumber() {
		return lastInboundSeq + 1;
	}

	/** Records the last inbound number accepted. */
	public void setInboundSequenceNumber(int seq) {
		lastInboundSeq = seq;
	}

	/** The number that the next added message carries, from 1. */
	public int getOutboundSequenceNumber() {
		return outboundSeq;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setInResendRequest(boolean inResendRequest) {
		this.inResendRequest = inResendRequest;
	}
}
