package com.mibevo.core.multiplexor;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.ops.CommandTree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One thread running a NIO selector. Every listener call (channel readiness, read timeouts,
 * one-shot timers, hand-offs) and every command typed on standard input runs on that thread.
 * Calls made from other threads, or before start(), are queued and take effect on the thread.
 */
public class Multiplexor {

	private static boolean readingInput = false;

	private final String name;
	private final Selector selector;
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final Map<MultiplexorListener, Long> timers = new HashMap<>();
	private volatile boolean running;
	private volatile Thread thread;

	/** What is registered for one channel. */
	private static class Registration {
		final MultiplexorListener listener;
		long readTimeout;
		long lastRead = System.currentTimeMillis();

		Registration(MultiplexorListener listener) {
			this.listener = listener;
		}
	}

	public Multiplexor(String name) throws IOException {
		this.name = name;
		this.selector = Selector.open();
	}

	/**
	 * Starts the multiplexor thread; the first multiplexor started in a process also reads the
	 * commands typed on standard input.
	 */
	public synchronized void start() {
		if (thread != null)
			return;
		running = true;
		thread = new Thread(this::run, name);
		thread.start();
		synchronized (Multiplexor.class) {
			if (readingInput)
				return;
			readingInput = true;
		}
		Thread input = new Thread(this::readInput, name + "-input");
		input.setDaemon(true);
		input.start();
	}

	/** Ends the thread and closes every channel registered with it. */
	public void stop() {
		running = false;
		selector.wakeup();
	}

	/** Calls listener.onTimeout once, ms from now, replacing the listener's pending timer. */
	public void setTimeout(MultiplexorListener listener, int ms) {
		synchronized (timers) {
			timers.put(listener, System.currentTimeMillis() + ms);
		}
		selector.wakeup();
	}

	public void cancelTimeout(MultiplexorListener listener) {
		synchronized (timers) {
			timers.remove(listener);
		}
	}

	/** Runs task on the multiplexor thread: now when called there, else queued. */
	public void invokeLater(Runnable task) {
		if (Thread.currentThread() == thread) {
			task.run();
		} else {
			tasks.add(task);
			selector.wakeup();
		}
	}

	/** Calls listener.onAccept for each connection that the channel accepts. */
	public void listen(ServerSocketChannel channel, MultiplexorListener listener) {
		register(channel, listener, SelectionKey.OP_ACCEPT);
	}

	/** Calls listener.onConnect once the channel, connecting, has connected or failed to. */
	public void connect(SocketChannel channel, MultiplexorListener listener) {
		register(channel, listener, SelectionKey.OP_CONNECT);
	}

	/** Calls listener.onRead whenever the connected channel can be read. */
	public void register(SocketChannel channel, MultiplexorListener listener) {
		register(channel, listener, SelectionKey.OP_READ);
	}

	public void wantRead(SelectableChannel channel, boolean want) {
		interest(channel, SelectionKey.OP_READ, want);
	}

	/** While wanted, listener.onWrite is called whenever the channel can take more. */
	public void wantWrite(SelectableChannel channel, boolean want) {
		interest(channel, SelectionKey.OP_WRITE, want);
	}

	/** After ms without a read, calls listener.onReadTimeout, and again each ms; 0 stops it. */
	public void setReadTimeout(SelectableChannel channel, int ms) {
		invokeLater(() -> {
			SelectionKey key = channel.keyFor(selector);
			if (key != null) {
				Registration reg = (Registration) key.attachment();
				reg.readTimeout = ms;
				reg.lastRead = System.currentTimeMillis();
			}
		});
	}

	public void close(SelectableChannel channel) {
		invokeLater(() -> closeChannel(channel));
	}

	private void register(SelectableChannel channel, MultiplexorListener listener, int ops) {
		invokeLater(() -> {
			try {
				channel.configureBlocking(false);
				channel.register(selector, ops, new Registration(listener));
			} catch (IOException e) {
				Logger.error(name, "could not register", channel, e);
			}
		});
	}

	private void interest(SelectableChannel channel, int op, boolean want) {
		invokeLater(() -> {
			SelectionKey key = channel.keyFor(selector);
			if (key != null && key.isValid())
				key.interestOps(want ? key.interestOps() | op : key.interestOps() & ~op);
		});
	}

	private void closeChannel(SelectableChannel channel) {
		SelectionKey key = channel.keyFor(selector);
		if (key != null)
			key.cancel();
		try {
			channel.close();
		} catch (IOException e) {
			Logger.error(name, "close failed", e);
		}
	}

	private void readInput() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null) {
				String typed = line;
				invokeLater(() -> {
					String reply = CommandTree.getRoot().execute(typed);
					if (reply != null)
						System.out.println(reply);
				});
			}
		} catch (IOException e) {
			Logger.error(name, "standard input failed", e);
		}
	}

	private void run() {
		Logger.event("Multiplexor", name, "started");
		while (running) {
			try {
				long now = System.currentTimeMillis();
				long wait = nextDeadline(now) - now;
				if (!tasks.isEmpty() || wait <= 0)
					selector.selectNow();
				else
					selector.select(wait);
				Runnable task;
				while ((task = tasks.poll()) != null)
					safely(task);
				handleKeys();
				fireTimers();
				fireReadTimeouts();
			} catch (IOException | RuntimeException e) {
				Logger.error(name, "multiplexor loop", e);
			}
		}
		for (SelectionKey key : selector.keys())
			closeChannel(key.channel());
		try {
			selector.close();
		} catch (IOException e) {
			Logger.error(name, "close failed", e);
		}
		Logger.event("Multiplexor", name, "stopped");
	}

	private long nextDeadline(long now) {
		long next = now + 60000;
		synchronized (timers) {
			for (long t : timers.values())
				next = Math.min(next, t);
		}
		for (SelectionKey key : selector.keys()) {
			Registration reg = (Registration) key.attachment();
			if (key.isValid() && reg.readTimeout > 0)
				next = Math.min(next, reg.lastRead + reg.readTimeout);
		}
		return next;
	}

	private void handleKeys() {
		Iterator<SelectionKey> it = selector.selectedKeys().iterator();
		while (it.hasNext()) {
			SelectionKey key = it.next();
			it.remove();
			Registration reg = (Registration) key.attachment();
			SelectableChannel channel = key.channel();
			try {
				if (key.isAcceptable())
					reg.listener.onAccept((ServerSocketChannel) channel);
				if (key.isValid() && key.isConnectable())
					reg.listener.onConnect((SocketChannel) channel);
				if (key.isValid() && key.isReadable() && (key.interestOps() & SelectionKey.OP_READ) != 0) {
					reg.lastRead = System.currentTimeMillis();
					reg.listener.onRead((ReadableByteChannel) channel);
				}
				if (key.isValid() && key.isWritable())
					reg.listener.onWrite((WritableByteChannel) channel);
			} catch (CoreIOException e) {
				Logger.error(name, "channel failed, closing it", e.getMessage());
				closeChannel(channel);
			} catch (CancelledKeyException e) {
				// closed by the listener during the call
			} catch (RuntimeException e) {
				Logger.error(name, "listener failed", e);
			}
		}
	}

	private void fireTimers() {
		long now = System.currentTimeMillis();
		while (true) {
			MultiplexorListener due = null;
			synchronized (timers) {
				for (Map.Entry<MultiplexorListener, Long> e : timers.entrySet()) {
					if (e.getValue() <= now) {
						due = e.getKey();
						break;
					}
				}
				if (due == null)
					return;
				timers.remove(due);
			}
			MultiplexorListener listener = due;
			safely(() -> listener.onTimeout(now));
		}
	}

	private void fireReadTimeouts() {
		long now = System.currentTimeMillis();
		for (SelectionKey key : selector.keys().toArray(new SelectionKey[0])) {
			Registration reg = (Registration) key.attachment();
			if (key.isValid() && reg.readTimeout > 0 && now - reg.lastRead >= reg.readTimeout) {
				reg.lastRead = now;
				safely(() -> reg.listener.onReadTimeout(now));
			}
		}
	}

	private void safely(Runnable call) {
		try {
			call.run();
		} catch (RuntimeException e) {
			Logger.error(name, "listener failed", e);
		}
	}
}
