/*
 * Wraps a currency code so that instances with the same code are equal and hash alike, and so can
 * serve as map keys.
 */
package com.mibevo.core.options;

/**
 * A currency, by its ISO code.
 */
public class Currency {

	private final String name;

	public Currency(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// A null name makes equals and hashCode throw.
		return o instanceof Currency && name.equals(((Currency) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
