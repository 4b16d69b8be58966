package com.mibevo.core.multiplexor;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * What a multiplexor calls, always on its own thread: channel readiness, a channel's read
 * timeout, a one-shot timer, and a hand-off from another thread.
 */
public interface MultiplexorListener {

	void onAccept(ServerSocketChannel channel);

	void onConnect(SocketChannel channel);

	/** @throws CoreIOException when the channel is dead; the multiplexor then closes it */
	void onRead(ReadableByteChannel channel) throws CoreIOException;

	/** @throws CoreIOException when the channel is dead; the multiplexor then closes it */
	void onWrite(WritableByteChannel channel) throws CoreIOException;

	void onReadTimeout(long timeNow);

	void onTimeout(long timeNow);

	void onCallback(long timeNow);
}
