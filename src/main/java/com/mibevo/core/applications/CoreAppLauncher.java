package com.mibevo.core.applications;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

/**
 * Starts one core application:
 *
 * <pre>
 * CoreAppLauncher &lt;class&gt; &lt;name&gt; scream://host:port[?Username=u&amp;Password=p] [scream://host:port]
 * </pre>
 *
 * It builds the class as new X(Multiplexor, CommandTree, name), or with a ByteArrayMsgPool as a
 * fourth argument, connects it to the core bus at the first URL (logging in as Username, by
 * default the name), serves local clients at the second URL when the application has a local
 * server, and starts the multiplexor. The application's typed commands are read from standard
 * input.
 */
public class CoreAppLauncher {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: CoreAppLauncher <class> <name> <scream://host:port[?Username=u&Password=p]>"
					+ " [local scream://host:port]");
			return;
		}
		String name = args[1];
		Multiplexor mux = new Multiplexor(name);
		CommandTree tree = CommandTree.getRoot();
		Object app = create(Class.forName(args[0]), mux, tree, name);
		CoreURL core = new CoreURL(args[2]);
		if (app instanceof BaseCoreApp) {
			String user = core.getParameter("Username");
			((BaseCoreApp) app).connect(core, user != null ? user : name, core.getParameter("Password"));
		}
		if (args.length > 3 && app instanceof CoreAppWithLocalScreamServer)
			((CoreAppWithLocalScreamServer) app).startLocalServer(new CoreURL(args[3]));
		mux.start();
		Logger.event(name, app.getClass().getSimpleName(), "started");
	}

	static Object create(Class<?> type, Multiplexor mux, CommandTree tree, String name) throws Exception {
		try {
			return type.getConstructor(Multiplexor.class, CommandTree.class, String.class).newInstance(mux, tree, name);
		} catch (NoSuchMethodException e) {
			return type.getConstructor(Multiplexor.class, CommandTree.class, String.class, ByteArrayMsgPool.class)
					.newInstance(mux, tree, name, new ByteArrayMsgPool());
		}
	}
}
