package com.mibevo.core.applications;

import com.mibevo.core.applications.options.scadapter.SCConnection;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.CoreMessageListener;
import com.mibevo.core.messages.CorePacketSender;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.multiplexor.MultiplexorAdapter;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.network.MessageChannel;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.messaging.ByteArraySupplier;
import com.mibevo.core.port.PortServer;
import com.mibevo.core.port.PortServerClient;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A core application that also serves local clients with the core bus protocol on a port of its
 * own (its PortServer): their messages go to its local listener, and what it sends with
 * getLocalScreamPacketSender() goes to all of them.
 */
public class CoreAppWithLocalScreamServer extends BaseCoreApp3 implements ByteArraySupplier {

	private final PortServer localServer;

	public CoreAppWithLocalScreamServer(Multiplexor mux, CommandTree cmds, String name, ByteArrayMsgPool baPool) {
		super(mux, cmds, name, baPool);
		localServer = new PortServer(mux, name);
	}

	public void setLocalScreamMessageListener(CoreMessageListener listener) {
		localServer.setListener(listener);
	}

	/** Serves local clients at the URL's host and port. */
	public void startLocalServer(CoreURL url) throws IOException {
		localServer.listen(url);
	}

	public CorePacketSender getCorePacketSender() {
		return this;
	}

	public CorePacketSender getLocalScreamPacketSender() {
		return localServer;
	}

	public PortServer getPortServer() {
		return localServer;
	}

	@Override
	public ByteArray fetchByteArray() {
		return baPool.getByteArray();
	}

	/**
	 * A server of the core bus protocol (see SCConnection): it accepts any login, starts the
	 * client's session when the client does not know it yet, replays (nothing, here) and says it has
	 * recovered; then each client's messages go to handleMessage, and sendMessage goes to every
	 * client logged in.
	 */
	public static class LocalScreamServer extends MultiplexorAdapter implements CorePacketSender {

		protected final Multiplexor mux;
		protected final String name;
		protected String session;
		private final String senderId;
		private final MessageBuilder builder;
		private final MessageParser parser = new MessageParser();
		private final ByteArray control = ByteArray.allocate(1024);
		protected final Map<SocketChannel, PortServerClient> clients = new LinkedHashMap<>();
		private ServerSocketChannel server;
		private CoreMessageListener listener;

		public LocalScreamServer(Multiplexor mux, String name) {
			this.mux = mux;
			this.name = name;
			this.session = name + "-" + System.currentTimeMillis();
			this.builder = new MessageBuilder(name);
			this.senderId = MessageBuilder.senderId(name);
		}

		public void setListener(CoreMessageListener listener) {
			this.listener = listener;
		}

		public void listen(CoreURL url) throws IOException {
			server = ServerSocketChannel.open();
			server.setOption(StandardSocketOptions.SO_REUSEADDR, true);
			server.bind(new InetSocketAddress(url.getHost(), url.getPort()));
			mux.listen(server, this);
			Logger.event(name, "serving the core bus protocol on", url.getHost() + ":" + getPort());
		}

		public int getPort() {
			return server.socket().getLocalPort();
		}

		/** Sends the message to every client logged in. */
		@Override
		public void sendMessage(ByteArray msg) {
			for (MessageChannel client : clients.values())
				if (client.getAttachment() != null)
					client.send(msg);
		}

		@Override
		public String getSenderId() {
			return senderId;
		}

		/** A message from a logged-in client: msg holds it from index 0, parser is at its first field. */
		protected void handleMessage(MessageChannel client, ByteArray msg, MessageParser parser) {
			if (listener != null)
				listener.onMessage(parser, false);
		}

		/** Sends the messages after from (a sequence number) that the session holds; none here. */
		protected void replay(MessageChannel client, int from) {
		}

		/** Sends a session message (SCConnection's types) with the session name. */
		protected void sendControl(MessageChannel client, short type) {
			builder.setBuffer(control);
			builder.reset(type);
			builder.put(SCConnection.SESSION_TAG, session);
			builder.finishAndFlip();
			if (client != null)
				client.send(control);
			else
				sendMessage(control);
		}

		private void login(MessageChannel client) {
			String known = null;
			int next = 1;
			while (parser.hasNext()) {
				short tag = parser.nextTag();
				if (tag == SCConnection.USER_TAG)
					client.setAttachment(parser.valueAsString());
				else if (tag == SCConnection.SESSION_TAG)
					known = parser.valueAsString();
				else if (tag == SCConnection.NEXT_SEQUENCE_TAG)
					next = parser.valueAsInt();
				else
					parser.skipValue();
			}
			if (client.getAttachment() == null)
				client.setAttachment("");
			Logger.event(name, "login of", client.getAttachment());
			sendControl(client, SCConnection.LOGIN_ACCEPT);
			if (!session.equals(known)) {
				sendControl(client, SCConnection.START_OF_SESSION);
				next = 1;
			}
			replay(client, next);
			sendControl(client, SCConnection.RECOVERED);
		}

		private void onFrame(MessageChannel client, ByteArray msg) {
			parser.setBuffer(msg);
			if (parser.getMsgType() == SCConnection.LOGIN)
				login(client);
			else if (client.getAttachment() != null)
				handleMessage(client, msg, parser);
		}

		@Override
		public void onAccept(ServerSocketChannel channel) {
			try {
				SocketChannel socket = channel.accept();
				if (socket == null)
					return;
				clients.put(socket, new PortServerClient(socket, mux));
				mux.register(socket, this);
			} catch (IOException e) {
				Logger.error(name, "accept failed", e);
			}
		}

		@Override
		public void onRead(ReadableByteChannel channel) {
			MessageChannel client = clients.get(channel);
			if (client != null && !client.read(msg -> onFrame(client, msg))) {
				Logger.event(name, "client", client.getAttachment(), "left");
				clients.remove(channel);
				client.close();
			}
		}

		@Override
		public void onWrite(WritableByteChannel channel) {
			MessageChannel client = clients.get(channel);
			if (client != null)
				client.flush();
		}

		/** Closes the server and every client connection. */
		public void close() {
			if (server != null)
				mux.close(server);
			for (MessageChannel client : new ArrayList<>(clients.values()))
				client.close();
			clients.clear();
		}
	}
}
