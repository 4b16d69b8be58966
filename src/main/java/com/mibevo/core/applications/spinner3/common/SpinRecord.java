package com.mibevo.core.applications.spinner3.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One watched table: its name, the string that prefixes its tag names (R&lt;tableCharString&gt;_COLUMN),
 * its reference-data message type, the columns read and their java.sql.Types, its primary key, and
 * what was last written for it.
 */
public class SpinRecord {
	public String tableName;
	public String tableCharString;
	public int spinMsgType;
	public String dbspec;
	public SpinState spinState;
	public String[] queriedClumns = new String[0];
	public Map<String, Integer> queriedTypes = new HashMap<>();
	public List<String> primaryKeyColumnNames = new ArrayList<>();
	public List<Integer> primaryKeyTypes = new ArrayList<>();
	public String lastSavedFilePath;
	/** The lines of the last file written. */
	public int spinCount;
}
