/*
 * Turns a code into a Currency only when the data provider recognises it.
 */
package com.mibevo.core.options;

/**
 * Currencies as a data provider knows them.
 */
public class DefaultCurrencyService implements CurrencyService {

	private final CurrencyDataProvider data;

	public DefaultCurrencyService(CurrencyDataProvider data) {
		this.data = data;
	}

	@Override
	public Currency getCurrency(String ccy) {
		// A null code returns null without asking the provider.
		return ccy != null && data.isCurrency(ccy) ? new Currency(ccy) : null;
	}
}
