package com.mibevo.core.data;

import com.mibevo.core.logging.Logger;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A prepared statement whose parameters are bound with their column names, so that a trace can
 * show the SQL with each value. The tables name the statement in the log.
 */
public abstract class LoggableStatement {

	protected final PreparedStatement ps;
	protected final String tables;
	protected final String sql;
	protected final StringBuilder binds = new StringBuilder();

	protected LoggableStatement(Connection conn, String tables, String sql) throws SQLException {
		this.ps = conn.prepareStatement(sql);
		this.tables = tables;
		this.sql = sql;
	}

	/** Whether statements, their values and row counts are logged: while debug logging is on. */
	public static boolean isTrace() {
		return Logger.DebugIsEnabled;
	}

	protected void bound(int index, String column, Object value) {
		if (isTrace())
			binds.append(' ').append(index).append(':').append(column).append('=').append(value);
	}

	/** Logs the statement with the values bound since the last one, and forgets them. */
	protected void trace(String appName) {
		if (isTrace())
			Logger.debug(appName, tables, sql, "values", binds);
		binds.setLength(0);
	}

	/** A null value binds SQL NULL. */
	public void setString(int index, String column, String value) throws SQLException {
		ps.setString(index, value);
		bound(index, column, value);
	}

	public void setLong(int index, String column, long value) throws SQLException {
		ps.setLong(index, value);
		bound(index, column, value);
	}

	public void setInt(int index, String column, int value) throws SQLException {
		ps.setInt(index, value);
		bound(index, column, value);
	}

	/** A null value binds SQL NULL. */
	public void setDate(int index, String column, Date value) throws SQLException {
		if (value == null)
			ps.setNull(index, Types.DATE);
		else
			ps.setDate(index, value);
		bound(index, column, value);
	}

	public void close() throws SQLException {
		ps.close();
	}
}
