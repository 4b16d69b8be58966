package com.mibevo.core.applications.options.quoteLifetime;

import com.mibevo.core.options.market.OptionPairRateRequest;
import com.mibevo.core.options.market.OptionPairRateResponse;

/**
 * Hears that the indicative rates of a subscribed option pair have changed.
 */
public interface OptionIndicativeRatesListener {

	void onRateChange(OptionPairRateRequest request, OptionPairRateResponse rates);
}
