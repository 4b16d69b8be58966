/*
 * Gives each MultiplexorListener call an empty body, so a subclass overrides only the calls it
 * needs and the multiplexor's other calls do nothing.
 */
package com.mibevo.core.multiplexor;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A MultiplexorListener that does nothing, for listeners that need only some of the calls.
 */
public abstract class MultiplexorAdapter implements MultiplexorListener {

	@Override
	public void onAccept(ServerSocketChannel channel) {
	}

	@Override
	public void onConnect(SocketChannel channel) {
	}

	/**
	 * Throws nothing, so a channel is never closed because of this default read.
	 */
	@Override
	public void onRead(ReadableByteChannel channel) throws CoreIOException {
	}

	@Override
	public void onWrite(WritableByteChannel channel) throws CoreIOException {
	}

	@Override
	public void onReadTimeout(long timeNow) {
	}

	@Override
	public void onTimeout(long timeNow) {
	}

	@Override
	public void onCallback(long timeNow) {
	}
}
