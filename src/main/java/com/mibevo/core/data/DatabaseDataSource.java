package com.mibevo.core.data;

import com.mibevo.core.logging.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

/**
 * Connections to one database, given as "url;user;password" (an unset part as the text null).
 * Strings are sent untyped (stringtype=unspecified), so the helpers may bind text into date and
 * numeric columns. Connections handed back are kept for the next caller.
 */
public class DatabaseDataSource {

	private final String name;
	private final String url;
	private final Properties properties = new Properties();
	private final Deque<Connection> idle = new ArrayDeque<>();

	/** Connects once to check the database; throws when it cannot. */
	public DatabaseDataSource(String name, String spec) throws SQLException {
		this.name = name;
		String[] parts = (spec == null ? "" : spec).split(";", 3);
		url = part(parts, 0);
		if (url == null)
			throw new SQLException(name + ": no database URL in " + spec);
		properties.setProperty("stringtype", "unspecified");
		if (part(parts, 1) != null)
			properties.setProperty("user", part(parts, 1));
		if (part(parts, 2) != null)
			properties.setProperty("password", part(parts, 2));
		returnConnection(getConnection());
		Logger.event(name, ": connected to", url);
	}

	private static String part(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() && !parts[i].equals("null") ? parts[i] : null;
	}

	/** A kept connection that still works, or a new one. */
	public synchronized Connection getConnection() throws SQLException {
		for (Connection conn; (conn = idle.poll()) != null;) {
			if (conn.isValid(2))
				return conn;
			conn.close();
		}
		return DriverManager.getConnection(url, properties);
	}

	/** Keeps the connection for the next caller; null is ignored. */
	public synchronized void returnConnection(Connection conn) {
		if (conn != null)
			idle.push(conn);
	}

	@Override
	public String toString() {
		return name + " " + url;
	}
}
