package com.mibevo.core.network;

import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.util.ByteArray;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.function.Consumer;

/**
 * One core bus connection: splits what it reads into messages by the length at their offset 0,
 * and queues what it sends until the socket takes it. Its owner registers the socket with the
 * multiplexor and calls read and flush when the socket is ready.
 */
public class MessageChannel {

	private final SocketChannel socket;
	private final Multiplexor mux;
	private final ByteBuffer in = ByteBuffer.allocate(2 * 65536);
	private final ByteArray delivered = ByteArray.allocate(65536);
	private final ArrayDeque<ByteBuffer> out = new ArrayDeque<>();
	private Object attachment;

	public MessageChannel(SocketChannel socket, Multiplexor mux) {
		this.socket = socket;
		this.mux = mux;
	}

	public SocketChannel getSocket() {
		return socket;
	}

	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	/**
	 * Reads what has arrived and hands each whole message to receiver, in a buffer that holds it
	 * from index 0 to the limit until the call returns.
	 * @return false when the peer has closed or the connection failed
	 */
	public boolean read(Consumer<ByteArray> receiver) {
		try {
			if (socket.read(in) < 0)
				return false;
		} catch (IOException e) {
			return false;
		}
		in.flip();
		try {
			while (in.remaining() >= 2 && socket.isOpen()) {
				int length = in.getShort(in.position()) & 0xFFFF;
				if (length < 2)
					return false;
				if (in.remaining() < length)
					break;
				delivered.clear();
				in.get(delivered.array(), 0, length);
				delivered.limit(length);
				receiver.accept(delivered);
			}
		} finally {
			// a receiver that throws has still had its message: the rest stays for the next read
			in.compact();
		}
		return true;
	}

	/** Queues a copy of the message from its position to its limit, and writes what it can. */
	public void send(ByteArray msg) {
		byte[] copy = new byte[msg.remaining()];
		System.arraycopy(msg.array(), msg.position(), copy, 0, copy.length);
		out.add(ByteBuffer.wrap(copy));
		flush();
	}

	/** Writes what is queued; asks the multiplexor for write readiness while some is left. */
	public void flush() {
		try {
			while (!out.isEmpty()) {
				ByteBuffer b = out.peek();
				socket.write(b);
				if (b.hasRemaining()) {
					mux.wantWrite(socket, true);
					return;
				}
				out.poll();
			}
			mux.wantWrite(socket, false);
		} catch (IOException e) {
			// the read that follows finds the connection gone and tells the owner
			out.clear();
		}
	}

	public boolean isOpen() {
		return socket.isOpen();
	}

	public void close() {
		out.clear();
		mux.close(socket);
	}
}
