package com.mibevo.core.options;

/**
 * The codes of a currency pair's two currencies.
 */
public class CurrencyNamePair {

	private final String ccyName1;
	private final String ccyName2;

	public CurrencyNamePair(String ccyName1, String ccyName2) {
		this.ccyName1 = ccyName1;
		this.ccyName2 = ccyName2;
	}

	public String getCcyName1() {
		return ccyName1;
	}

	public String getCcyName2() {
		return ccyName2;
	}
}
