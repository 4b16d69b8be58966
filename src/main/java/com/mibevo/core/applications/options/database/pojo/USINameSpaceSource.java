package com.mibevo.core.applications.options.database.pojo;

import com.mibevo.core.data.DatabaseDataSource;
import com.mibevo.core.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The USI namespaces of SEF and of other trades, read from the usi_namespace table.
 */
public class USINameSpaceSource {

	private static String sefNamespace;
	private static String nonSefNamespace;

	/** Reads the first row; false, keeping the earlier values, when there is none or the read fails. */
	public static boolean load(DatabaseDataSource dds, String name) {
		Connection conn = null;
		try {
			conn = dds.getConnection();
			try (Statement st = conn.createStatement();
					ResultSet rs = st.executeQuery("SELECT sef_namespace, non_sef_namespace FROM usi_namespace")) {
				if (!rs.next()) {
					Logger.error(name, ": no USI namespaces in usi_namespace");
					return false;
				}
				sefNamespace = rs.getString(1);
				nonSefNamespace = rs.getString(2);
				Logger.event(name, ": USI namespaces SEF", sefNamespace, "non-SEF", nonSefNamespace);
				return true;
			}
		} catch (Exception e) {
			Logger.error(name, ": unable to load the USI namespaces", e);
			return false;
		} finally {
			dds.returnConnection(conn);
		}
	}

	public static String getSefNamespace() {
		return sefNamespace;
	}

	public static String getNonSefNamespace() {
		return nonSefNamespace;
	}
}
