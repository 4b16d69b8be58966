/*
 * Holds a fixed count and unit and prints them in short form.
 */
package com.mibevo.core.busutils;

/**
 * A tenor: a count of units (6 MONTH), or SPOT.
 */
public class GeneralTenor {

	private final int count;
	private final TenorIdentifier unit;

	public GeneralTenor(int count, TenorIdentifier unit) {
		this.count = count;
		this.unit = unit;
	}

	public int getCount() {
		return count;
	}

	public TenorIdentifier getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		// SPOT ignores the count and prints SP; 6 MONTH prints 6M.
		return unit == TenorIdentifier.SPOT ? unit.getShortName() : count + unit.getShortName();
	}
}
