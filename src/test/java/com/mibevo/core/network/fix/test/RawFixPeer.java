package com.mibevo.core.network.fix.test;

import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/** A FIX peer on a plain socket, for the session rules that the QuickFIX/J client keeps to. */
class RawFixPeer implements AutoCloseable {

	private final Socket socket;
	private final InputStream in;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	RawFixPeer(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		in = socket.getInputStream();
	}

	/** Frames "35=A|49=Client|..." and returns its bytes. */
	static byte[] frame(String fields) {
		FixMsgBuilder b = new FixMsgBuilder(256, true);
		for (String f : fields.split("\\|")) {
			int eq = f.indexOf('=');
			b.putString(Short.parseShort(f.substring(0, eq)), f.substring(eq + 1));
		}
		ByteArray msg = b.frameMessage("44");
		byte[] bytes = new byte[msg.limit()];
		System.arraycopy(msg.array(), 0, bytes, 0, bytes.length);
		return bytes;
	}

	void send(String fields) throws IOException {
		write(frame(fields));
	}

	void write(byte[] bytes) throws IOException {
		socket.getOutputStream().write(bytes);
		socket.getOutputStream().flush();
	}

	/** The next message with | for the delimiter, or null when none comes within ms or the peer closed. */
	String receive(int ms) throws IOException {
		socket.setSoTimeout(ms);
		long until = System.currentTimeMillis() + ms;
		while (true) {
			String text = pending.toString(StandardCharsets.ISO_8859_1);
			int cs = text.indexOf("\u000110=");
			if (cs >= 0 && text.length() >= cs + 8) {
				pending.reset();
				pending.write(text.substring(cs + 8).getBytes(StandardCharsets.ISO_8859_1));
				return text.substring(0, cs + 8).replace('\u0001', '|');
			}
			if (System.currentTimeMillis() >= until)
				return null;
			try {
				int c = in.read();
				if (c < 0)
					return null;
				pending.write(c);
			} catch (SocketTimeoutException e) {
				return null;
			}
		}
	}

	/** True when the server closed the connection within ms. */
	boolean closedWithin(int ms) throws IOException {
		socket.setSoTimeout(ms);
		try {
			return in.read() < 0;
		} catch (SocketTimeoutException e) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
