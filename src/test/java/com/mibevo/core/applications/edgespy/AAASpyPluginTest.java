/*
 * Feeds AAA session event messages, built from text, to the AAASpyPlugin singleton and checks the
 * AAA_STATE rows through a second connection. The plug-in writes its CREATE statement into a
 * StringBuilder, which the test runs once; rows whose UUID starts with aaa-test- are deleted
 * before and after the tests. A MariaDB server must be listening on local port 3306.
 */
package com.mibevo.core.applications.edgespy;

import com.mibevo.core.applications.edgespy.plugins.AAASpyPlugin;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/** AAA session events into AAA_STATE on the local MariaDB, handed in as the host does. */
class AAASpyPluginTest {

	/**
	 * Connects as root with no password; the plug-in's connection and every query connection use
	 * it.
	 */
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test?user=root";
	private static final AAASpyPlugin plugin = AAASpyPlugin.getInstance();
	private static Connection conn;
	private final MessageParser parser = new MessageParser();

	@BeforeAll
	static void createTable() throws SQLException {
		conn = DriverManager.getConnection(URL);
		StringBuilder sql = new StringBuilder();
		plugin.createTable(sql);
		try (Statement st = conn.createStatement()) {
			st.execute(sql.toString());
			// Removes rows left by earlier runs, so the row counts below start from the shared
			// table only.
			st.execute("DELETE FROM AAA_STATE WHERE UUID LIKE 'aaa-test-%'");
		}
	}

	@AfterAll
	static void close() throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.execute("DELETE FROM AAA_STATE WHERE UUID LIKE 'aaa-test-%'");
		}
		conn.close();
	}

	/** The message in the text form, through handleMessage and, if it is the plug-in's, processMessage. */
	private boolean feed(String text) throws SQLException {
		MessageBuilder b = new MessageBuilder("AAA");
		MsgTextParser.parse(text, b);
		b.finishAndFlip();
		parser.setBuffer(b.getBuffer());
		// A message of another group, or one handleMessage refuses, returns false without touching
		// the database.
		if (parser.getMsgGroup() != plugin.getMsgGroup() || !plugin.handleMessage(parser, parser.getBuffer().position()))
			return false;
		plugin.processMessage("test", conn, parser);
		return true;
	}

	private static String query(String sql) throws SQLException {
		// Reads through its own connection, so only committed rows show; rows are joined with "; "
		// and columns with ",", and no rows give the empty string.
		try (Connection other = DriverManager.getConnection(URL); Statement st = other.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					rows.append(i == 1 ? rows.length() == 0 ? "" : "; " : ",").append(rs.getString(i));
			return rows.toString();
		}
	}

	@Test
	void eachEventUpsertsTheRowOfItsUuidAndEnvironment() throws SQLException {
		// Event types 24833 to 24838 with the state each leaves; all carry the same UUID and
		// environment, so one row is updated in place.
		String[][] typesAndStates = { { "24833", "Active" }, { "24834", "Inactive" }, { "24835", "Inactive" },
				{ "24836", "Success" }, { "24837", "Inactive" }, { "24838", "Failed" } };
		for (String[] typeAndState : typesAndStates) {
			// Columns come back as 32501's name, 32504's name, UUID, environment, 32500's token
			// and the state; the long in 32505 shows in no column.
			assertTrue(feed(typeAndState[0] + " 32500=tok|32501=jane|32502=aaa-test-1|32503=PROD|32504=jsmith|32505:L=99"));
			assertEquals("jane,jsmith,aaa-test-1,PROD,tok," + typeAndState[1],
					query("SELECT * FROM AAA_STATE WHERE UUID='aaa-test-1'"), typeAndState[0]);
		}
		assertTrue(feed("24833 32502=aaa-test-1|32503=UAT"));
		assertEquals(",,aaa-test-1,UAT,,Active", query("SELECT * FROM AAA_STATE WHERE UUID='aaa-test-1' AND ENVIRONMENT='UAT'"),
				"another environment is another row; missing names and token are empty");

		// msgCount rises by one even for a message with no UUID, which adds no row.
		long counted = plugin.msgCount;
		String all = query("SELECT COUNT(*) FROM AAA_STATE");
		assertTrue(feed("24833 32501=jane|32503=PROD"));
		assertEquals(all, query("SELECT COUNT(*) FROM AAA_STATE"), "no UUID, no row");
		assertEquals(counted + 1, plugin.msgCount);
		// 24839 is one past the last event type and is refused.
		assertFalse(feed("24839 32502=aaa-test-1|32503=PROD"), "not an AAA event");
		assertFalse(feed("20503 32502=aaa-test-1|32503=PROD"), "another group");
	}

	@Test
	void aFailingStatementIsRolledBackCountedAndThrown() throws SQLException {
		// Without an environment the statement fails: the failure count rises, msgCount does not,
		// auto-commit is on afterwards and no aaa-test-2 row remains.
		long failed = plugin.failedCount, counted = plugin.msgCount;
		assertThrows(SQLException.class, () -> feed("24833 32502=aaa-test-2"), "the environment is part of the key");
		assertEquals(failed + 1, plugin.failedCount);
		assertEquals(counted, plugin.msgCount);
		assertTrue(conn.getAutoCommit());
		assertEquals("", query("SELECT * FROM AAA_STATE WHERE UUID='aaa-test-2'"));

		// The same connection then takes a full event.
		assertTrue(feed("24833 32502=aaa-test-2|32503=PROD"));
		assertEquals("Active", query("SELECT STATE FROM AAA_STATE WHERE UUID='aaa-test-2'"), "the connection goes on");
	}
}
