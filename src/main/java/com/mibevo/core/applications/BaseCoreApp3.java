/*
 * Delivers core messages as packets instead of through the MessageListener: onCoreMessage hands
 * each one, with its isOurs flag, to the packet listener, while session starts reach both the
 * MessageListener (through the base) and the state listener. Either listener may be unset; a
 * message then goes nowhere.
 */
package com.mibevo.core.applications;

import com.mibevo.core.messages.CorePacketListener;
import com.mibevo.core.messages.CorePacketSender;
import com.mibevo.core.messages.DefaultCoreStateListener;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

/**
 * A core application that takes messages as packets, flagged when they are its own, and tells a
 * state listener of each session start.
 */
public class BaseCoreApp3 extends BaseCoreApp implements CorePacketSender {

	private CorePacketListener packetListener;
	private DefaultCoreStateListener stateListener;

	public BaseCoreApp3(Multiplexor mux, CommandTree cmds, String name) {
		super(mux, cmds, name);
	}

	protected BaseCoreApp3(Multiplexor mux, CommandTree cmds, String name, ByteArrayMsgPool baPool) {
		super(mux, cmds, name, baPool);
	}

	public ByteArrayMsgPool getByteArrayMsgPool() {
		return baPool;
	}

	public void setPacketListener(CorePacketListener listener) {
		this.packetListener = listener;
	}

	public CorePacketListener getCorePacketListener() {
		return packetListener;
	}

	public void setStateListener(DefaultCoreStateListener listener) {
		this.stateListener = listener;
	}

	/**
	 * Does not call super, so the MessageListener never gets onMessage here; with no packet
	 * listener the message is dropped.
	 */
	@Override
	protected void onCoreMessage(ByteArray msg, boolean isOurs) {
		CorePacketListener listener = getCorePacketListener();
		if (listener != null)
			listener.onMessage(msg, isOurs);
	}

	@Override
	protected void onCoreStartOfSession(String session) {
		// The MessageListener hears of the session start before the state listener does.
		super.onCoreStartOfSession(session);
		if (stateListener != null)
			stateListener.onCoreStartOfSession(session);
	}
}
