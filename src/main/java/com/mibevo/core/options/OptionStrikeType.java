package com.mibevo.core.options;

/**
 * How a strike is given: as a rate (VALUE), as a delta, or at the money (forward, spot, or delta
 * neutral straddle), with its database name.
 */
public enum OptionStrikeType {
	VALUE("VALUE"),
	DELTA("DELTA"),
	ATMF("ATMF"),
	ATMS("ATMS"),
	ATMDNS("ATMDNS");

	private final String dbName;

	OptionStrikeType(String dbName) {
		this.dbName = dbName;
	}

	public String getDBName() {
		return dbName;
	}

	/** @return null for an unknown name */
	public static OptionStrikeType valueOfDBName(String dbName) {
		for (OptionStrikeType t : values())
			if (t.dbName.equals(dbName))
				return t;
		return null;
	}
}
