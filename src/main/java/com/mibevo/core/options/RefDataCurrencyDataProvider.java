/*
 * Answers currency questions by key lookups in reference data tables: a currency, pair or holiday
 * holds when its key has a row. One shared instance is built lazily, and building it readies the
 * tables it reads.
 */
package com.mibevo.core.options;

import com.mibevo.core.referencedata.CCYPairs;
import com.mibevo.core.referencedata.Currencies;
import com.mibevo.core.referencedata.CurrencyDates;
import com.mibevo.core.referencedata.HolidayCalendars;

/**
 * The currency facts in the reference data: Currencies, CCYPairs, CurrencyDates and
 * HolidayCalendars (keyed CCY:yyyyMMdd), which it switches on.
 */
public class RefDataCurrencyDataProvider implements CurrencyDataProvider {

	private static RefDataCurrencyDataProvider instance;

	private RefDataCurrencyDataProvider() {
		Currencies.instance().setIgnore(false);
		CCYPairs.instance().setIgnore(false);
		CurrencyDates.instance().setIgnore(false);
		HolidayCalendars.instance().setIgnore(false);
	}

	/**
	 * Synchronized so that two first callers cannot both build an instance.
	 */
	public static synchronized RefDataCurrencyDataProvider getInstance() {
		if (instance == null)
			instance = new RefDataCurrencyDataProvider();
		return instance;
	}

	@Override
	public boolean isCurrency(String ccy) {
		return Currencies.instance().get(ccy) != null;
	}

	@Override
	public boolean isPair(String ccy1, String ccy2) {
		// The key joins the codes with no separator, so order matters: with only an EURUSD row,
		// isPair("USD", "EUR") is false.
		return CCYPairs.instance().get(ccy1 + ccy2) != null;
	}

	@Override
	public boolean isHoliday(String ccy, DiscreteDate date) {
		// The key relies on the date's string form being yyyyMMdd.
		return HolidayCalendars.instance().get(ccy + ":" + date) != null;
	}

	@Override
	public DiscreteDate getTodayDate(String calendar) {
		return new DiscreteDate(CurrencyDates.instance().getTodayDate(calendar));
	}
}
