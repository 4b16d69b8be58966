/*
 * Tests that run the spinner's primary-key lookup and the admin-audit spinner against a private
 * schema built from schema.sql, plus a t23_rates table keyed by (ccy, value_date). start() loads
 * spinner3.properties and overrides the database, output directory and a watched-table entry. It
 * then builds a SpinsManager and runs SpinnerPKHelper.dbSpin, which fills in each SpinRecord's key
 * columns. AuditTableSpinner must then get init before dbSpin. Each dbSpin appends one line per
 * new admin_audit row of a watched table to ADMIN_AUDIT.txt in the test's temporary directory.
 * admin_audit is emptied before each test because the tests count output lines.
 */
package com.mibevo.core.applications.spinner3.spinners;

import com.mibevo.core.applications.spinner3.common.SpinConfig;
import com.mibevo.core.applications.spinner3.common.SpinRecord;
import com.mibevo.core.applications.spinner3.common.db.SpinsManager;
import com.mibevo.core.data.DatabaseDataSource;
import com.mibevo.core.messages.MessageParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The spinner's jobs as Spinner starts them, on the shipped settings pointed at a schema of this
 * run made by the schema file, plus a table with a text and a date key.
 */
class SpinnerTest {

	/**
	 * The pid plus the last five digits of the clock keeps concurrent or repeated runs from
	 * sharing a schema.
	 */
	private static final String schema = "t23_" + ProcessHandle.current().pid() + "_" + System.currentTimeMillis() % 100000;
	private static final String url = "jdbc:postgresql://127.0.0.1:5432/test";
	private static Connection conn;

	@TempDir
	Path dir;

	@BeforeAll
	static void createSchema() throws Exception {
		// The first connection has no current schema and only creates it; the kept connection is
		// pinned to it through currentSchema.
		new DatabaseDataSource("test", url + ";postgres;null").getConnection().createStatement().execute("CREATE SCHEMA " + schema);
		conn = new DatabaseDataSource("test", url + "?currentSchema=" + schema + ";postgres;null").getConnection();
		// The key is declared as (ccy, value_date), and that is the order the key test expects
		// back.
		exec(new String(SpinnerTest.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8),
				"CREATE TABLE t23_rates (value_date date, rate numeric, ccy varchar(3), PRIMARY KEY (ccy, value_date))");
	}

	@AfterAll
	static void dropSchema() throws SQLException {
		exec("DROP SCHEMA " + schema + " CASCADE");
	}

	@BeforeEach
	void emptyAuditTable() throws SQLException {
		exec("DELETE FROM admin_audit");
	}

	private static void exec(String... sql) throws SQLException {
		for (String s : sql)
			conn.createStatement().execute(s);
	}

	/** The manager as Spinner makes it, with these settings changed, and the primary keys found. */
	private SpinsManager start(String... keysAndValues) throws Exception {
		Properties settings = new Properties();
		settings.load(SpinnerTest.class.getResourceAsStream("/spinner3.properties"));
		settings.setProperty("db.spec", url + "?currentSchema=" + schema + ";postgres;null");
		settings.setProperty("db.name", schema.toUpperCase());
		settings.setProperty("output.dir", dir.toString());
		// Adds T23_RATES to the watched tables; its fields show up in the output with the RT23_
		// prefix.
		settings.setProperty("table.T23_RATES", "T23 21205 CCY:9621 VALUE_DATE:9622 RATE:9623");
		for (int i = 0; i < keysAndValues.length; i += 2)
			settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		SpinsManager manager = new SpinsManager("test", new SpinConfig(settings));
		// The key lookup is expected to return an empty list here.
		assertEquals(List.of(), new SpinnerPKHelper("test", manager).dbSpin());
		return manager;
	}

	/** Waits until just past the next whole second. */
	private static void nextSecond() throws InterruptedException {
		// Sleeps 1010 minus the milliseconds into the current second: at 300 ms in, it sleeps 710
		// ms and wakes about 10 ms into the next second.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
	}

	private List<String> lines() throws Exception {
		return Files.readAllLines(dir.resolve("ADMIN_AUDIT.txt"));
	}

	@Test
	void primaryKeysOfTheWatchedTablesAreFoundInKeyOrder() throws Exception {
		SpinConfig config = start().getConfig();
		assertEquals(List.of("OMS_O_ID"), config.getSpinRecord("OMS_ORDERS").primaryKeyColumnNames);
		assertEquals(List.of(Types.NUMERIC), config.getSpinRecord("OMS_ORDERS").primaryKeyTypes);
		assertEquals(List.of("OPTION_TRADE_ID", "LEG_NUM", "REQ_NUM"), config.getSpinRecord("OPTION_REQUIREMENTS").primaryKeyColumnNames);
		assertEquals(List.of("CCY", "VALUE_DATE"), config.getSpinRecord("T23_RATES").primaryKeyColumnNames);
		assertEquals(List.of(Types.VARCHAR, Types.OTHER), config.getSpinRecord("T23_RATES").primaryKeyTypes);
	}

	@Test
	void auditRowsOfWatchedTablesAfterTheStartAreAppendedOnceEach() throws Exception {
		// This row is an hour older than the start and must not be written; the expected lines
		// come only from rows 2 and 4.
		exec("INSERT INTO admin_audit VALUES (1, 'UPDATE', 'OMS_ORDERS', '6', 'STATUS', 'C', 'U', localtimestamp - interval '1 hour')");
		SpinsManager manager = start();
		AuditTableSpinner audit = new AuditTableSpinner("test", manager);
		audit.init();
		exec("INSERT INTO admin_audit VALUES (2, 'UPDATE', 'OMS_ORDERS', '7', 'STATUS', 'C', 'U', localtimestamp), "
				+ "(3, 'UPDATE', 'USI_NAMESPACE', '1', 'SEF_NAMESPACE', 'A', 'B', localtimestamp), "
				+ "(4, 'UPDATE', 'T23_RATES', 'EUR,2027-01-04', 'RATE', '1.1', '1.09', localtimestamp)");
		nextSecond();
		List<SpinRecord> spun = audit.dbSpin();
		// A spin returns the manager's audit spin records, and there is just one.
		assertEquals(manager.getConfig().getAuditSpinRecords(), spun);
		assertEquals(1, spun.size());
		List<String> lines = lines();
		assertEquals(2, lines.size(), lines.toString());
		assertTrue(lines.get(0).startsWith("RAUD_AUDIT_ID:L=2|RAUD_TABLE_MSGTAG:L=9602|RAUD_TABLE_MSGTYPE:L=21201|RAUD_TABLE_STRING:S=OMS|"
				+ "RAUD_OPERATION:S=UPDATE|RAUD_PRIMARY_KEY:S=7|RAUD_CHANGE_COLUMN_NAME:S=STATUS|RAUD_CHANGE_COLUMN_TYPE:S=S|"
				+ "RAUD_CHANGE_COLUMN_NEW_VALUE:S=C|RAUD_CHANGE_COLUMN_OLD_VALUE:S=U|RAUD_CREATED_ON:L="), lines.get(0));
		assertTrue(lines.get(0).endsWith("|ROMS_OMS_O_ID:L=7|ROMS_STATUS:S=C|"), lines.get(0));
		// The text key EUR,2027-01-04 is split into the ccy and value_date key fields.
		assertTrue(lines.get(1).endsWith("|RT23_CCY:S=EUR|RT23_VALUE_DATE:S=2027-01-04|RT23_RATE:F=1.1|"), lines.get(1));

		// A second spin with no new audit rows adds no lines.
		assertEquals(1, audit.dbSpin().size());
		assertEquals(2, lines().size());
		exec("INSERT INTO admin_audit VALUES (5, 'UPDATE', 'OPTION_REQUIREMENTS', '1001,0,0', 'ACCOUNT', 'ACME-2', 'ACME-1', localtimestamp)");
		nextSecond();
		audit.dbSpin();
		lines = lines();
		assertEquals(3, lines.size(), lines.toString());
		// The three-part key 1001,0,0 maps onto the three key columns found for
		// OPTION_REQUIREMENTS.
		assertTrue(lines.get(2).endsWith("|RORQ_OPTION_TRADE_ID:L=1001|RORQ_LEG_NUM:L=0|RORQ_REQ_NUM:L=0|RORQ_ACCOUNT:S=ACME-2|"), lines.get(2));
	}

	@Test
	void theCountOfAReopenedFileIsItsLines() throws Exception {
		// An existing output file with two lines: the spinner counts them, reports line number 2
		// and writes its next line as the third.
		Files.writeString(dir.resolve("ADMIN_AUDIT.txt"), "RAUD_AUDIT_ID:L=1|\nRAUD_AUDIT_ID:L=2|\n");
		SpinsManager manager = start();
		AuditTableSpinner audit = new AuditTableSpinner("test", manager);
		audit.init();
		audit.dbSpin();
		StringBuilder status = new StringBuilder();
		audit.status(status);
		assertTrue(status.toString().contains("Last Admin Audit Line Number: 2\r\n"), status.toString());
		exec("INSERT INTO admin_audit VALUES (6, 'UPDATE', 'OMS_ORDERS', '7', 'STATUS', 'C', 'U', localtimestamp)");
		nextSecond();
		audit.dbSpin();
		assertEquals(3, lines().size());
		assertEquals(3, manager.getConfig().getAuditSpinRecords().get(0).spinCount);
	}

	@Test
	void aRowIsWrittenOnceWithItsDateAndItsOldValueInOneField() throws Exception {
		// The audit timestamps are written in Tokyo local time; CREATED_ON is then checked against
		// the current epoch time.
		SpinsManager manager = start("audit.timezone", "Asia/Tokyo");
		AuditTableSpinner audit = new AuditTableSpinner("test", manager);
		audit.init();
		// Row 7 changes NOTE; even with a tag for that column it yields no line, and only the
		// STATUS row is written.
		MessageParser.setTagValue("ROMS_NOTE", (short) 9604); // a tag for a column that is not read
		nextSecond();
		exec("INSERT INTO admin_audit VALUES (7, 'UPDATE', 'OMS_ORDERS', '7', 'NOTE', 'x', 'y', now() AT TIME ZONE 'Asia/Tokyo'), "
				+ "(8, 'UPDATE', 'OMS_ORDERS', '7', 'STATUS', 'C', 'U|V', now() AT TIME ZONE 'Asia/Tokyo')");
		long now = System.currentTimeMillis();
		audit.dbSpin();
		audit.dbSpin(); // in the same second as the rows
		List<String> lines = lines();
		assertEquals(1, lines.size(), lines.toString());
		// The field separator | inside the old value U|V is written as !.
		assertTrue(lines.get(0).contains("|RAUD_CHANGE_COLUMN_OLD_VALUE:S=U!V|RAUD_CREATED_ON:L="), lines.get(0));
		long createdOn = Long.parseLong(lines.get(0).replaceAll(".*CREATED_ON:L=(\\d+).*", "$1"));
		// Within a second of now, so the Tokyo-local timestamp was read back into the right epoch
		// milliseconds.
		assertTrue(Math.abs(createdOn - now) < 1000, createdOn + " is not " + now);
	}
}
