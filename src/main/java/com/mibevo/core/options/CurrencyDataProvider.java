package com.mibevo.core.options;

/**
 * Where the currency services read their facts.
 */
public interface CurrencyDataProvider {

	boolean isCurrency(String ccy);

	/** Whether ccy1ccy2, in this order, is a traded pair. */
	boolean isPair(String ccy1, String ccy2);

	boolean isHoliday(String ccy, DiscreteDate date);

	/** Today in the calendar (a pair or DEFAULT); invalid when unknown. */
	DiscreteDate getTodayDate(String calendar);
}
