package com.mibevo.core.port;

import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.MessageChannel;
import com.mibevo.core.util.ByteArray;

import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * A client connected to a PortServer; the name it logs in with is its sender sub id.
 */
public class PortServerClient extends MessageChannel {

	public PortServerClient(SocketChannel socket, Multiplexor mux) {
		super(socket, mux);
	}

	/** The name the client logged in with; empty before its login. */
	public String getSenderSubId() {
		return getAttachment() == null ? "" : getAttachment().toString();
	}

	/** Sends the message, from its position to its limit. */
	public void sendMessage(ByteArray msg) {
		send(msg);
	}

	/**
	 * Sends the message through dup, a copy of it made here when dup is null.
	 * @return dup, to pass with the same message to the next client
	 */
	public ByteArray sendMessage(ByteArray msg, ByteArray dup) {
		if (dup == null)
			dup = ByteArray.wrap(Arrays.copyOfRange(msg.array(), msg.position(), msg.limit()));
		send(dup.position(0));
		return dup;
	}
}
