package com.mibevo.core.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Batched statements written together: commit runs every batch in one transaction, or none.
 */
public class DBWorkUnit {

	private final List<LoggablePreparedStatement> statements = new ArrayList<>();

	public void addStatement(LoggablePreparedStatement statement) {
		statements.add(statement);
	}

	/**
	 * Runs the batches in the order added on the connection they were prepared on, and commits;
	 * on a failure rolls back and rethrows. The statements are closed and the unit is empty after.
	 */
	public void commit(Connection conn) throws SQLException {
		boolean autoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		try {
			for (LoggablePreparedStatement statement : statements)
				statement.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(autoCommit);
			for (LoggablePreparedStatement statement : statements)
				statement.close();
			statements.clear();
		}
	}
}
