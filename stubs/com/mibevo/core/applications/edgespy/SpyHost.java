package com.mibevo.core.applications.edgespy;

import com.mibevo.core.applications.BaseCoreApp;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageListener;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the program that loads EdgeSpy plug-ins. It loads one plug-in (its getInstance(), or
 * a new one), switches on its reference data, connects to the database and runs the plug-in's
 * createTable text once, then connects to the core bus and hands each message of the plug-in's
 * group to handleMessage and, when it is the plug-in's, to processMessage. It sits in SpyPlugin's
 * package to reach what a loading program uses: setRequiredReferenceData and the counts.
 *
 * Usage: SpyHost &lt;plug-in class&gt; scream://host:port[?Username=u&amp;Password=p] &lt;JDBC URL&gt;.
 * Typed command: status (the plug-in's counts).
 */
public class SpyHost implements MessageListener {

	private final SpyPlugin plugin;
	private final Connection conn;
	private final String database;
	private final MessageParser parser = new MessageParser();

	public SpyHost(SpyPlugin plugin, Connection conn) throws SQLException {
		this.plugin = plugin;
		this.conn = conn;
		database = conn.getCatalog();
		StringBuilder sql = new StringBuilder();
		plugin.createTable(sql);
		try (Statement statement = conn.createStatement()) {
			statement.execute(sql.toString());
		}
	}

	@Override
	public void onMessage(ByteArray msg) {
		parser.setBuffer(msg);
		if (parser.getMsgGroup() != plugin.getMsgGroup() || !plugin.handleMessage(parser, parser.getBuffer().position()))
			return;
		try {
			plugin.processMessage(database, conn, parser);
		} catch (SQLException e) {
			Logger.error(plugin.getName(), "message", parser.getSequenceNumber(), "failed:", e.getMessage());
		}
	}

	public String status() {
		return plugin.getName() + " messages " + plugin.msgCount + ", failed " + plugin.failedCount;
	}

	@Override
	public void onStartOfSession(String session) {
	}

	@Override
	public void onEndOfSession(String session) {
	}

	@Override
	public void onConnect() {
	}

	@Override
	public void onDisconnect() {
	}

	@Override
	public void onRecovered() {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public String getName() {
		return "SpyHost";
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: SpyHost <plug-in class> <scream://host:port> <jdbc:mariadb://host:port/db?user=u>");
			return;
		}
		Class<?> type = Class.forName(args[0]);
		SpyPlugin plugin;
		try {
			plugin = (SpyPlugin) type.getMethod("getInstance").invoke(null);
		} catch (NoSuchMethodException e) {
			plugin = (SpyPlugin) type.getConstructor().newInstance();
		}
		plugin.setRequiredReferenceData();
		SpyHost host = new SpyHost(plugin, DriverManager.getConnection(args[2]));
		Multiplexor mux = new Multiplexor("SpyHost");
		CommandTree tree = CommandTree.getRoot();
		BaseCoreApp app = new BaseCoreApp(mux, tree, "SpyHost");
		app.setMessageListener(host);
		tree.addCommand(new Command("status") {
			@Override
			public String execute(String[] words) {
				return host.status();
			}
		});
		CoreURL core = new CoreURL(args[1]);
		String user = core.getParameter("Username");
		app.connect(core, user != null ? user : "SpyHost", core.getParameter("Password"));
		mux.start();
	}
}
