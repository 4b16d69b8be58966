package com.mibevo.core.applications.spinner3.common.db;

import com.mibevo.core.applications.spinner3.common.SpinConfig;
import com.mibevo.core.applications.spinner3.common.SpinRecord;
import com.mibevo.core.logging.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * One job of the spinner against the database, run by its starter: init once, then dbSpin, which
 * returns the records it wrote; status adds its lines to a status report.
 */
public abstract class DBSpinTask {
	protected final String appName;
	protected final SpinsManager spinsManager;
	protected final SpinConfig config;
	protected final StringBuilder sqlBuilder = new StringBuilder();

	protected DBSpinTask(String appName, SpinsManager spinsManager) {
		this.appName = appName;
		this.spinsManager = spinsManager;
		this.config = spinsManager.getConfig();
	}

	public void init() {
	}

	public abstract List<SpinRecord> dbSpin();

	public void status(StringBuilder result) {
	}

	protected ResultSet query(PreparedStatement statement) throws SQLException {
		return statement.executeQuery();
	}

	/** Closes the statement, if any; a failure is logged. */
	protected void closePreparedStatement(PreparedStatement statement) {
		try {
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
			Logger.error(appName, "could not close statement", e);
		}
	}
}
