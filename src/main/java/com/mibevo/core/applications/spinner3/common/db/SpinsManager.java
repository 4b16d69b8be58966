package com.mibevo.core.applications.spinner3.common.db;

import com.mibevo.core.applications.spinner3.common.SpinConfig;
import com.mibevo.core.applications.spinner3.common.SpinRecord;
import com.mibevo.core.data.DatabaseDataSource;
import com.mibevo.core.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * What the spinner's tasks share: the settings, the database's connections, and the time of the
 * snapshot, here the start, from which the audit table is read. It connects at once and reads the
 * java.sql.Types of the watched tables' columns.
 */
public class SpinsManager {
	private final String appName;
	private final SpinConfig config;
	private final DatabaseDataSource dataSource;
	private final long snapshotTimestamp = System.currentTimeMillis();

	public SpinsManager(String appName, SpinConfig config) throws SQLException {
		this.appName = appName;
		this.config = config;
		dataSource = new DatabaseDataSource(appName, config.getDbSpec());
		Connection connection = dataSource.getConnection();
		try {
			for (SpinRecord record : config.getSnapshotSpinRecords()) {
				ResultSet rs = connection.createStatement().executeQuery("SELECT " + String.join(", ", record.queriedClumns)
						+ " FROM " + config.getDbName() + "." + record.tableName + " WHERE 1 = 0");
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 0; i < record.queriedClumns.length; i++)
					record.queriedTypes.put(record.queriedClumns[i], meta.getColumnType(i + 1));
				rs.close();
			}
		} finally {
			dataSource.returnConnection(connection);
		}
	}

	public SpinConfig getConfig() {
		return config;
	}

	/** A connection to the settings' database, or null when there is none. */
	public Connection getConnection(String dbSpec) {
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			Logger.error(appName, "no connection to", dataSource, e);
			return null;
		}
	}

	public void returnConnection(Connection connection) {
		dataSource.returnConnection(connection);
	}

	/** When the spinner started. */
	public long getSnapshotTimestamp() {
		return snapshotTimestamp;
	}
}
