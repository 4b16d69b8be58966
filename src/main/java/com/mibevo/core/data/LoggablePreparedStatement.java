package com.mibevo.core.data;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * An insert or update whose values are bound with their column names, run at once or batched
 * into a DBWorkUnit.
 */
public class LoggablePreparedStatement extends LoggableStatement {

	private int batched;

	private LoggablePreparedStatement(Connection conn, String table, String sql) throws SQLException {
		super(conn, table, sql);
	}

	public static LoggablePreparedStatement prepare(Connection conn, String table, String sql) throws SQLException {
		return new LoggablePreparedStatement(conn, table, sql);
	}

	/** A null value binds SQL NULL. */
	public void setBigDecimal(int index, String column, BigDecimal value) throws SQLException {
		ps.setBigDecimal(index, value);
		bound(index, column, value);
	}

	/** A null value binds SQL NULL. */
	public void setTimestamp(int index, String column, Timestamp value) throws SQLException {
		ps.setTimestamp(index, value);
		bound(index, column, value);
	}

	public void setNull(int index, String column, int sqlType) throws SQLException {
		ps.setNull(index, sqlType);
		bound(index, column, null);
	}

	/** A null value binds SQL NULL. */
	public void setOptionalLong(int index, String column, Long value) throws SQLException {
		if (value == null)
			setNull(index, column, Types.BIGINT);
		else
			setLong(index, column, value);
	}

	/** A null value binds SQL NULL. */
	public void setOptionalInt(int index, String column, Integer value) throws SQLException {
		if (value == null)
			setNull(index, column, Types.INTEGER);
		else
			setInt(index, column, value);
	}

	/** Keeps the values bound so far as one row of the batch. */
	public void addBatch() throws SQLException {
		trace("batch " + batched++);
		ps.addBatch();
	}

	/** Runs the batched rows; the number of rows each changed. */
	public int[] executeBatch() throws SQLException {
		batched = 0;
		return ps.executeBatch();
	}

	/** Runs the statement with the values bound; the number of rows changed. */
	public int executeUpdate(String appName) throws SQLException {
		trace(appName);
		return ps.executeUpdate();
	}
}
