package com.mibevo.core.options;

public interface CurrencyService {

	/** @return null for an unknown code */
	Currency getCurrency(String ccy);
}
