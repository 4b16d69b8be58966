package com.mibevo.core.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A query whose values are bound with their column names and traced when it runs.
 */
public class LoggableSelectStatement extends LoggableStatement {

	private LoggableSelectStatement(Connection conn, String tables, String sql) throws SQLException {
		super(conn, tables, sql);
	}

	public static LoggableSelectStatement prepare(Connection conn, String tables, String sql) throws SQLException {
		return new LoggableSelectStatement(conn, tables, sql);
	}

	public ResultSet executeQuery(String appName) throws SQLException {
		trace(appName);
		return ps.executeQuery();
	}
}
