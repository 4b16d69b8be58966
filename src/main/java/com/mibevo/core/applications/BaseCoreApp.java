package com.mibevo.core.applications;

import com.mibevo.core.applications.options.scadapter.SCConnection;
import com.mibevo.core.applications.options.scadapter.SCConnectionListener;
import com.mibevo.core.applications.reference.DataHelper;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageListener;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgGroup;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.multiplexor.MultiplexorAdapter;
import com.mibevo.core.multiplexor.MultiplexorListener;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

/**
 * An application on the core bus: it connects with an SCConnection, hands every message to its
 * MessageListener (replayed ones first, then onRecovered) and sends its own. Messages whose
 * sender is this application's name are its own. Reference data (group 82) goes to its tables
 * through DataHelper before the application sees it, unless the application hands it to them
 * itself (refDataToTables false). The connection's callbacks go to a listener
 * of its own, so that a subclass may be its own MessageListener, whose callbacks bear the same
 * names.
 */
public class BaseCoreApp {

	protected final Multiplexor mux;
	protected ByteArrayMsgPool baPool;
	protected boolean refDataToTables = true;
	private final String name;
	private final String senderId;
	private final SCConnection connection;
	private final MessageParser header = new MessageParser();
	private MessageListener messageListener;
	private boolean caughtUp;
	private boolean connected;

	public BaseCoreApp(Multiplexor mux, CommandTree cmds, String name) {
		this(mux, cmds, name, new ByteArrayMsgPool());
	}

	protected BaseCoreApp(Multiplexor mux, CommandTree cmds, String name, ByteArrayMsgPool baPool) {
		this.mux = mux;
		this.name = name;
		this.baPool = baPool;
		this.senderId = MessageBuilder.senderId(name);
		connection = new SCConnection(mux, cmds, name);
		connection.setSCListener(scListener);
		connection.setRetryConnection(true);
		mux.setTimeout(ticker, 1000);
	}

	private final MultiplexorListener ticker = new MultiplexorAdapter() {
		@Override
		public void onTimeout(long timeNow) {
			mux.setTimeout(this, 1000);
			if (messageListener != null)
				messageListener.onTimeout();
		}
	};

	public void setMessageListener(MessageListener listener) {
		this.messageListener = listener;
	}

	/** Connects to the core bus at url, logging in as user. */
	public void connect(CoreURL url, String user, String password) {
		connection.setURL(url);
		connection.setLogin(user, password);
		connection.open();
	}

	public SCConnection getConnection() {
		return connection;
	}

	/** True once the replay of the session is over. */
	public boolean isCaughtUp() {
		return caughtUp;
	}

	public void sendMessage(ByteArray msg) {
		connection.send(msg);
	}

	public ByteArray getByteArrayFromPool() {
		return baPool.getByteArray();
	}

	public String getName() {
		return name;
	}

	/** The sender id as it stands in a message header: 16 characters, padded with character 0. */
	public String getSenderId() {
		return senderId;
	}

	/** Hands a core message on; the BaseCoreApp form gives it to the MessageListener. */
	protected void onCoreMessage(ByteArray msg, boolean isOurs) {
		if (messageListener != null)
			messageListener.onMessage(msg);
	}

	protected void onCoreStartOfSession(String session) {
		if (messageListener != null)
			messageListener.onStartOfSession(session);
	}

	/** The replay of the session is over; the BaseCoreApp form tells the MessageListener. */
	protected void onCoreRecovered() {
		if (messageListener != null)
			messageListener.onRecovered();
	}

	private final SCConnectionListener scListener = new SCConnectionListener() {
		@Override
		public void onSCMessage(ByteArray msg) {
			int start = msg.position();
			header.setBuffer(msg);
			boolean isOurs = MessageBuilder.senderId(header.getMsgSenderString()).equals(senderId);
			if (refDataToTables && header.getMsgGroup() == MsgGroup.REFERENCE_DATA)
				DataHelper.instance().parseMessage(header);
			msg.position(start);
			onCoreMessage(msg, isOurs);
		}

		@Override
		public void onStartOfSession() {
			caughtUp = false;
			Logger.event(name, "start of core session", connection.getSessionName());
			onCoreStartOfSession(connection.getSessionName());
		}

		@Override
		public void onEndOfSession() {
			caughtUp = false;
			Logger.event(name, "end of core session", connection.getSessionName());
			if (messageListener != null)
				messageListener.onEndOfSession(connection.getSessionName());
		}

		@Override
		public void onConnect() {
			connected = true;
			if (messageListener != null)
				messageListener.onConnect();
		}

		@Override
		public void onConnectFailure() {
			caughtUp = false;
			if (connected && messageListener != null)
				messageListener.onDisconnect();
			connected = false;
		}

		@Override
		public void onLoginAccept() {
		}

		@Override
		public void onLoginReject(byte reason) {
		}

		@Override
		public void onRecovered() {
			caughtUp = true;
			Logger.event(name, "caught up with the core session");
			onCoreRecovered();
		}
	};
}
