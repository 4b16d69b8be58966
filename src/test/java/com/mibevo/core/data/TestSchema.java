package com.mibevo.core.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/** A schema of one test run in the local PostgreSQL database test, made by the schema file. */
public class TestSchema {

	/** A connection to a new schema prefix_pid_ms, in which the schema file has run. */
	public static Connection create(String prefix) throws IOException, SQLException {
		String schema = prefix + "_" + ProcessHandle.current().pid() + "_" + System.currentTimeMillis() % 100000;
		String url = "jdbc:postgresql://127.0.0.1:5432/test";
		new DatabaseDataSource("test", url + ";postgres;null").getConnection().createStatement().execute("CREATE SCHEMA " + schema);
		Connection conn = new DatabaseDataSource("test", url + "?currentSchema=" + schema + ";postgres;null").getConnection();
		conn.createStatement().execute(schemaFile());
		return conn;
	}

	public static String schemaFile() throws IOException {
		return new String(TestSchema.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
	}

	public static void drop(Connection conn) throws SQLException {
		conn.createStatement().execute("DROP SCHEMA " + conn.getSchema() + " CASCADE");
	}

	/** Each row's values as text, joined by commas. */
	public static List<String> rows(Connection conn, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		while (rs.next()) {
			StringJoiner row = new StringJoiner(",");
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row.add(String.valueOf(rs.getString(i)));
			rows.add(row.toString());
		}
		return rows;
	}
}
