package com.mibevo.core.options;

public interface CurrencyPairService {

	/** The pair ccy1/ccy2 in this order, or null when there is none. */
	CurrencyPair getCurrencyPair(String ccy1, String ccy2);
}
