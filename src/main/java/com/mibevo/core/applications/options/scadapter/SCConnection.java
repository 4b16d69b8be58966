package com.mibevo.core.applications.options.scadapter;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.multiplexor.MultiplexorAdapter;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.network.MessageChannel;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A client of the core bus at scream://host:port. It logs in, takes the replay of what it has not
 * seen of the current session and then the live messages, and sends the application's. After a
 * failure or a drop it tries again every retry time, at the URL set by then.
 *
 * Session messages (group 1): the client sends LOGIN (user, password, the session it knows and
 * the next sequence number it wants); the server answers LOGIN_ACCEPT (its session) or
 * LOGIN_REJECT (a reason), then START_OF_SESSION when the session is new to the client, the
 * replay, and RECOVERED. END_OF_SESSION closes a session.
 */
public class SCConnection extends MultiplexorAdapter {

	public static final short LOGIN = 0x0101;
	public static final short LOGIN_ACCEPT = 0x0102;
	public static final short LOGIN_REJECT = 0x0103;
	public static final short START_OF_SESSION = 0x0104;
	public static final short END_OF_SESSION = 0x0105;
	public static final short RECOVERED = 0x0106;

	public static final short USER_TAG = 1;
	public static final short PASSWORD_TAG = 2;
	public static final short SESSION_TAG = 3;
	public static final short NEXT_SEQUENCE_TAG = 4;
	public static final short REASON_TAG = 5;

	private final Multiplexor mux;
	private final String name;
	private final MessageBuilder builder;
	private final MessageParser parser = new MessageParser();
	private SCConnectionListener listener;
	private CoreURL url;
	private String user;
	private String password;
	private boolean retryConnection;
	private int retryTime = 5000;

	private MessageChannel channel;
	private boolean wanted;
	private boolean loggedIn;
	private String session;
	private int lastSequence;

	/** @param tree the process's commands; the connection adds none */
	public SCConnection(Multiplexor mux, CommandTree tree, String name) {
		this.mux = mux;
		this.name = name;
		this.builder = new MessageBuilder(name);
	}

	public void setSCListener(SCConnectionListener listener) {
		this.listener = listener;
	}

	public void setRetryConnection(boolean retry) {
		this.retryConnection = retry;
	}

	/** In milliseconds. */
	public void setRetryTime(int ms) {
		this.retryTime = ms;
	}

	/** Takes effect at the next connection. */
	public void setURL(CoreURL url) {
		this.url = url;
	}

	public CoreURL getURL() {
		return url;
	}

	public void setLogin(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getSessionName() {
		return session;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** Connects and logs in, unless already connected or connecting. */
	public void open() {
		wanted = true;
		if (channel != null)
			return;
		if (url == null) {
			Logger.error(name, "no core URL to connect to");
			return;
		}
		try {
			SocketChannel socket = SocketChannel.open();
			socket.configureBlocking(false);
			channel = new MessageChannel(socket, mux);
			Logger.event(name, "connecting to", url);
			if (socket.connect(new InetSocketAddress(url.getHost(), url.getPort())))
				connected();
			else
				mux.connect(socket, this);
		} catch (IOException | RuntimeException e) {
			failed(e.toString());
		}
	}

	/** Closes the connection; with reconnect (and retrying on) it connects again after the retry time. */
	public void stop(boolean reconnect) {
		wanted = reconnect;
		if (channel != null)
			drop();
		if (reconnect)
			scheduleRetry();
		else
			mux.cancelTimeout(this);
	}

	/** The next login asks for the session's messages from the start. */
	public void clearSession() {
		session = null;
		lastSequence = 0;
	}

	/** Sends the message from its position to its limit, once logged in; dropped otherwise. */
	public void send(ByteArray msg) {
		if (channel != null && loggedIn)
			channel.send(msg);
		else
			Logger.error(name, "not logged in to the core, message dropped");
	}

	public void status(StringBuilder sb) {
		sb.append("  SCConnection ").append(name).append(": ").append(url).append("\r\n");
		sb.append("       State: ").append(loggedIn ? "logged in" : channel != null ? "connecting" : "disconnected")
				.append("\r\n");
		sb.append("       Session: ").append(session).append(", last sequence number: ").append(lastSequence)
				.append("\r\n");
	}

	private void connected() {
		mux.register(channel.getSocket(), this);
		Logger.event(name, "connected to", url);
		listener.onConnect();
		ByteArray login = ByteArray.allocate(1024);
		builder.setBuffer(login);
		builder.reset(LOGIN);
		builder.put(USER_TAG, user);
		builder.put(PASSWORD_TAG, password);
		builder.put(SESSION_TAG, session);
		builder.put(NEXT_SEQUENCE_TAG, lastSequence + 1);
		builder.finishAndFlip();
		channel.send(login);
	}

	private void failed(String reason) {
		Logger.error(name, "core connection to", url, "failed:", reason);
		if (channel != null)
			drop();
		listener.onConnectFailure();
		scheduleRetry();
	}

	private void drop() {
		channel.close();
		channel = null;
		loggedIn = false;
	}

	private void scheduleRetry() {
		if (wanted && retryConnection)
			mux.setTimeout(this, retryTime);
	}

	private void onFrame(ByteArray msg) {
		parser.setBuffer(msg);
		switch (parser.getMsgType()) {
		case LOGIN_ACCEPT:
			loggedIn = true;
			Logger.event(name, "logged in to the core");
			listener.onLoginAccept();
			break;
		case LOGIN_REJECT:
			byte reason = 0;
			while (parser.hasNext())
				if (parser.nextTag() == REASON_TAG)
					reason = (byte) parser.valueAsInt();
				else
					parser.skipValue();
			Logger.error(name, "login refused, reason", reason);
			wanted = false;
			listener.onLoginReject(reason);
			break;
		case START_OF_SESSION:
			session = parser.getValueString(SESSION_TAG);
			lastSequence = 0;
			listener.onStartOfSession();
			break;
		case END_OF_SESSION:
			listener.onEndOfSession();
			break;
		case RECOVERED:
			listener.onRecovered();
			break;
		default:
			if (parser.getSequenceNumber() > 0)
				lastSequence = parser.getSequenceNumber();
			msg.position(0);
			listener.onSCMessage(msg);
		}
	}

	@Override
	public void onConnect(SocketChannel socket) {
		if (channel == null || socket != channel.getSocket())
			return;
		try {
			socket.finishConnect();
			connected();
		} catch (IOException e) {
			failed(e.toString());
		}
	}

	@Override
	public void onRead(ReadableByteChannel socket) {
		if (channel != null && socket == channel.getSocket() && !channel.read(this::onFrame))
			failed("connection lost");
	}

	@Override
	public void onWrite(WritableByteChannel socket) {
		if (channel != null && socket == channel.getSocket())
			channel.flush();
	}

	@Override
	public void onTimeout(long timeNow) {
		if (wanted)
			open();
	}
}
