package com.mibevo.core.applications.spinner3.common;

import com.mibevo.core.messages.MessageParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The spinner's settings: the database (db.spec "url;user;password", db.name the schema as the
 * dictionary views name it), the audit table (audit.table, audit.string, audit.timezone: the zone
 * of its CREATED_ON wall clock), the output folder (output.dir), and each watched reference-data
 * table as table.&lt;NAME&gt;=&lt;char string&gt; &lt;message type&gt; &lt;COLUMN&gt;:&lt;tag&gt; ...; each
 * column's tag is named R&lt;char string&gt;_&lt;COLUMN&gt; for MessageParser.getTagValue.
 */
public class SpinConfig {
	private final String dbSpec;
	private final String dbName;
	private final String outputDir;
	private final TimeZone auditTableTimezone;
	private final List<SpinRecord> snapshotSpinRecords = new ArrayList<>();
	private final List<SpinRecord> auditSpinRecords = new ArrayList<>();
	private final Map<String, SpinRecord> spinRecords = new HashMap<>();

	public SpinConfig(Properties settings) {
		dbSpec = settings.getProperty("db.spec");
		dbName = settings.getProperty("db.name");
		outputDir = settings.getProperty("output.dir");
		new File(outputDir).mkdirs();
		auditTableTimezone = TimeZone.getTimeZone(settings.getProperty("audit.timezone", "UTC"));
		auditSpinRecords.add(record(settings.getProperty("audit.table"), settings.getProperty("audit.string"), 0));
		for (String key : settings.stringPropertyNames()) {
			if (!key.startsWith("table."))
				continue;
			String[] words = settings.getProperty(key).trim().split("\\s+");
			SpinRecord record = record(key.substring(6), words[0], Integer.parseInt(words[1]));
			record.spinState = SpinState.REFERENCEDATA;
			record.queriedClumns = new String[words.length - 2];
			for (int i = 2; i < words.length; i++) {
				String[] columnAndTag = words[i].split(":");
				record.queriedClumns[i - 2] = columnAndTag[0];
				MessageParser.setTagValue("R" + words[0] + "_" + columnAndTag[0], Short.parseShort(columnAndTag[1]));
			}
			snapshotSpinRecords.add(record);
			spinRecords.put(record.tableName, record);
		}
	}

	private SpinRecord record(String tableName, String tableCharString, int spinMsgType) {
		SpinRecord record = new SpinRecord();
		record.tableName = tableName;
		record.tableCharString = tableCharString;
		record.spinMsgType = spinMsgType;
		record.dbspec = dbSpec;
		return record;
	}

	public String getDbSpec() {
		return dbSpec;
	}

	/** The schema of the tables. */
	public String getDbName() {
		return dbName;
	}

	/** The watched reference-data tables. */
	public List<SpinRecord> getSnapshotSpinRecords() {
		return snapshotSpinRecords;
	}

	/** The audit table. */
	public List<SpinRecord> getAuditSpinRecords() {
		return auditSpinRecords;
	}

	/** The watched table of this name, or null. */
	public SpinRecord getSpinRecord(String tableName) {
		return spinRecords.get(tableName);
	}

	/** The folder that files are written to; it changes only with the settings. */
	public String getNextSnapshotDirectory() {
		return outputDir;
	}

	public String getOutputFilePath(String tableName) {
		return new File(outputDir, tableName + ".txt").getPath();
	}

	public TimeZone getAuditTableTimezone() {
		return auditTableTimezone;
	}
}
