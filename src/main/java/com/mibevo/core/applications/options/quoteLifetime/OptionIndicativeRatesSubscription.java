/*
 * Holds one indicative rate request, its listener and the last rates seen. New rates reach the
 * listener only when they differ from those held, and the held rates stay null until the first
 * update.
 */
package com.mibevo.core.applications.options.quoteLifetime;

import com.mibevo.core.options.market.OptionPairRateRequest;
import com.mibevo.core.options.market.OptionPairRateResponse;
import com.mibevo.core.util.Objects;
import com.mibevo.core.util.PreConditions;

public class OptionIndicativeRatesSubscription {

   private final OptionPairRateRequest request;
   private final OptionIndicativeRatesListener listener;
   private OptionPairRateResponse rates;

   OptionIndicativeRatesSubscription(OptionPairRateRequest request, OptionIndicativeRatesListener listener) {
       this.request = PreConditions.checkNotNull(request, "request must be supplied");
       this.listener = PreConditions.checkNotNull(listener, "listener must be supplied");
   }

   public OptionPairRateRequest getRequest() {
       return request;
   }

   public OptionPairRateResponse getRates() {
       return rates;
   }

   void updateRates(OptionPairRateResponse rates) {
       // Repeated identical responses are dropped here, so a sequence A, A, B makes exactly two
       // listener calls.
       boolean ratesHaveChanged = !Objects.equals(this.rates, rates);
       if (ratesHaveChanged) {
           this.rates = rates;
           listener.onRateChange(request, this.rates);
       }
   }

}
