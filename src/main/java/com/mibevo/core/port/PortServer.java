package com.mibevo.core.port;

import com.mibevo.core.applications.CoreAppWithLocalScreamServer;
import com.mibevo.core.multiplexor.Multiplexor;

import java.nio.channels.SocketChannel;
import java.util.Map;

/**
 * The local server of a core application (see CoreAppWithLocalScreamServer.LocalScreamServer),
 * with its clients, each known by its sender sub id.
 */
public class PortServer extends CoreAppWithLocalScreamServer.LocalScreamServer {

	public PortServer(Multiplexor mux, String name) {
		super(mux, name);
	}

	/** The clients connected, logged in or not yet. */
	public Map<SocketChannel, PortServerClient> getClients() {
		return clients;
	}
}
