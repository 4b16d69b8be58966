package com.mibevo.core.busutils.dps;

/**
 * The decimal places of a currency pair's rates: spot, forward points and all-in rates at the
 * pair's pip position, spot with one fractional digit, points and all-in rates with two.
 */
public class QuoteDPS {

	private final byte pipDPS;

	QuoteDPS(byte pipDPS) {
		this.pipDPS = pipDPS;
	}

	public byte getSpotDPS() {
		return pipDPS;
	}

	public byte getFractionalDPS() {
		return 1;
	}

	public byte getFwdPtsDPS() {
		return pipDPS;
	}

	public byte getFractionalFwdPtsDPS() {
		return 2;
	}

	public byte getAllInDPS() {
		return pipDPS;
	}
}
