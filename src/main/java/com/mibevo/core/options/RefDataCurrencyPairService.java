package com.mibevo.core.options;

/**
 * Currency pairs from the reference data. A pair listed the other way round is answered as not
 * normalized. With onlyValid, only listed pairs are answered; without, any two known currencies.
 */
public class RefDataCurrencyPairService implements CurrencyPairService {

	private static RefDataCurrencyPairService instance;

	private final boolean onlyValid;
	private final CurrencyDataProvider data = RefDataCurrencyDataProvider.getInstance();
	private final CurrencyService currencies = new DefaultCurrencyService(data);

	private RefDataCurrencyPairService(boolean onlyValid) {
		this.onlyValid = onlyValid;
	}

	/** The service of listed pairs only. */
	public static synchronized RefDataCurrencyPairService getInstance() {
		if (instance == null)
			instance = new RefDataCurrencyPairService(true);
		return instance;
	}

	public static CurrencyPairService createCurrencyPairService(boolean onlyValid) {
		return new RefDataCurrencyPairService(onlyValid);
	}

	@Override
	public CurrencyPair getCurrencyPair(String ccy1, String ccy2) {
		Currency c1 = currencies.getCurrency(ccy1), c2 = currencies.getCurrency(ccy2);
		boolean listed = data.isPair(ccy1, ccy2), inverted = data.isPair(ccy2, ccy1);
		if (onlyValid ? !listed && !inverted : c1 == null || c2 == null || c1.equals(c2))
			return null;
		return new CurrencyPair(c1 != null ? c1 : new Currency(ccy1), c2 != null ? c2 : new Currency(ccy2), !inverted,
				data);
	}
}
