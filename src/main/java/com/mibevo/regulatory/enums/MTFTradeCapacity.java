package com.mibevo.regulatory.enums;

/**
 * The capacity in which a party trades on an MTF: dealing on own account, any other capacity
 * (agency), or matched principal.
 */
public enum MTFTradeCapacity {
	Deal(1),
	AOTC(2),
	Match(3);

	private final int value;

	MTFTradeCapacity(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The MiFID trading capacity code: DEAL, AOTC or MTCH. */
	public String getNameForDB() {
		return this == Match ? "MTCH" : name().toUpperCase();
	}
}
