package com.mibevo.core.applications.edgespy;

import com.mibevo.core.messages.MessageParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * An EdgeSpy plug-in: it turns the core messages of one group into database rows. The program that
 * loads it calls setRequiredReferenceData before reference data arrives and runs the createTable
 * text once; then, for each message of getMsgGroup(), it calls handleMessage with the position of
 * the first field and, when that says yes, processMessage. msgCount and failedCount are its counts.
 */
public abstract class SpyPlugin {

	/** Scratch text, reused by the plug-in. */
	protected final StringBuilder sb = new StringBuilder();
	protected long msgCount;
	protected long failedCount;
	private final Map<String, PreparedStatement> statements = new HashMap<>();

	/** Switches on the reference-data tables that the plug-in reads. */
	protected abstract void setRequiredReferenceData();

	public abstract byte getMsgGroup();

	/** Whether the message is the plug-in's; leaves the parser at savePos. */
	public abstract boolean handleMessage(MessageParser parser, int savePos);

	/** Appends the statement that creates the plug-in's table. */
	public abstract void createTable(StringBuilder sb);

	public abstract void processMessage(String database, Connection conn, MessageParser parser) throws SQLException;

	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * The statement prefix + sqlTail, where sqlTail starts with the name of the table; prepared once
	 * per connection and reused.
	 */
	protected PreparedStatement getPreparedStatement(String database, Connection conn, byte[] tableName, String prefix,
			String sqlTail) throws SQLException {
		String sql = prefix + sqlTail;
		PreparedStatement ps = statements.get(sql);
		if (ps == null || ps.isClosed() || ps.getConnection() != conn) {
			ps = conn.prepareStatement(sql);
			statements.put(sql, ps);
		}
		return ps;
	}
}
