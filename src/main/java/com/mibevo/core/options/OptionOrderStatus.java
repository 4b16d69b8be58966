package com.mibevo.core.options;

/**
 * Where an option order stands, with its short name (on messages) and database name.
 */
public enum OptionOrderStatus {
	NEW("N", "NEW"),
	QUOTED("Q", "QUOTED"),
	EXECUTED("E", "EXECUTED"),
	MODIFIED("M", "MODIFIED"),
	CANCELLED("C", "CANCELLED"),
	REJECTED("R", "REJECTED"),
	EXPIRED("X", "EXPIRED");

	private final String shortName;
	private final String dbName;

	OptionOrderStatus(String shortName, String dbName) {
		this.shortName = shortName;
		this.dbName = dbName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getDBName() {
		return dbName;
	}

	/** Whether the trade was done. */
	public boolean isExecuted() {
		return this == EXECUTED;
	}

	/** @return null for an unknown name */
	public static OptionOrderStatus valueOfShortName(String shortName) {
		for (OptionOrderStatus s : values())
			if (s.shortName.equals(shortName))
				return s;
		return null;
	}

	/** @return null for an unknown name */
	public static OptionOrderStatus valueOfDBName(String dbName) {
		for (OptionOrderStatus s : values())
			if (s.dbName.equals(dbName))
				return s;
		return null;
	}
}
