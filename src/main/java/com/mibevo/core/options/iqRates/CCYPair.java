package com.mibevo.core.options.iqRates;

import com.mibevo.core.referencedata.CCYPairs;

/**
 * A currency pair for rates, named BASE/TERMS.
 */
public class CCYPair {

	private final String base;
	private final String terms;

	private CCYPair(String base, String terms) {
		this.base = base;
		this.terms = terms;
	}

	public static CCYPair valueOf(String base, String terms) {
		return new CCYPair(base, terms);
	}

	/** BASE/TERMS in the order the reference data lists the pair, else as given. */
	public static String getCanonicalCcyPairName(String base, String terms) {
		return CCYPairs.instance().get(terms + base) != null ? terms + "/" + base : base + "/" + terms;
	}

	public String getBase() {
		return base;
	}

	public String getTerms() {
		return terms;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CCYPair && base.equals(((CCYPair) o).base) && terms.equals(((CCYPair) o).terms);
	}

	@Override
	public int hashCode() {
		return base.hashCode() * 31 + terms.hashCode();
	}

	@Override
	public String toString() {
		return base + "/" + terms;
	}
}
