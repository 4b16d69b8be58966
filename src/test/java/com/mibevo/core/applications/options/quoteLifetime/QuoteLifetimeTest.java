/*
 * Exercises two pieces of quote-lifetime bookkeeping directly, with no bus. One is a registry that
 * files expiry monitors under a request id and a responding source. The other is a subscription
 * that passes rate updates on to a callback. The registry test stores, removes and clears in one
 * sequence, so each removal's expected set depends on the removals made before it.
 */
package com.mibevo.core.applications.options.quoteLifetime;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.market.OptionPairRateRequest;
import com.mibevo.core.options.market.OptionPairRateResponse;
import com.mibevo.core.util.FXAPrice;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Quote expiry monitors by request and provider interface; indicative rate subscriptions. */
class QuoteLifetimeTest {

	/**
	 * Builds an order carrying only a request id and a responding source, the two values that the
	 * stores and removals below vary.
	 */
	private static OptionOrder quote(long requestId, String respondingSource) {
		OptionOrder order = new OptionOrder("EUR", "USD");
		order.setMibevoRequestId(requestId);
		order.setRespondingSource(respondingSource);
		return order;
	}

	@Test
	void monitorsAreStoredFoundAndRemovedByRequestAndInterface() {
		OptionQuoteExpiryMonitorRegistry registry = new OptionQuoteExpiryMonitorRegistry();
		OptionQuoteExpiryMonitor first = new OptionQuoteExpiryMonitor() {}, second = new OptionQuoteExpiryMonitor() {},
				otherInterface = new OptionQuoteExpiryMonitor() {}, otherRequest = new OptionQuoteExpiryMonitor() {};
		registry.storeExpiryMonitorForRespondingProviderSource(quote(7, "BANKA.RFQ"), first);
		// Storing the same monitor twice under the same key adds nothing visible, because the
		// first removal expects it only once, beside the second monitor.
		registry.storeExpiryMonitorForRespondingProviderSource(quote(7, "BANKA.RFQ"), first);
		registry.storeExpiryMonitorForRespondingProviderSource(quote(7, "BANKA.RFQ"), second);
		registry.storeExpiryMonitorForRespondingProviderSource(quote(7, "BANKB.RFQ"), otherInterface);
		registry.storeExpiryMonitorForRespondingProviderSource(quote(8, "BANKA.RFQ"), otherRequest);
		// A null monitor is stored under request 9, but the final clear returns only the request-8
		// monitor, so the null one is not kept.
		registry.storeExpiryMonitorForRespondingProviderSource(quote(9, "BANKA.RFQ"), null);

		// Removal by destination takes the request id from the order and the source as a separate
		// argument, so an order whose own source is null still matches request 7.
		assertEquals(Set.of(first, second), registry.removeAllExpiryMonitorsForDestination(quote(7, null), "BANKA.RFQ"));
		// The previous removal already took both monitors, so removing by the same request and
		// source again gives an empty set rather than failing.
		assertTrue(registry.removeAllExpiryMonitorsForRespondingProviderSource(quote(7, "BANKA.RFQ")).isEmpty());
		assertEquals(Set.of(otherInterface), registry.removeAllExpiryMonitorsForRespondingProviderSource(quote(7, "BANKB.RFQ")));
		// clear hands back whatever is left, here only the request-8 monitor, and a second clear
		// then finds nothing.
		assertEquals(Set.of(otherRequest), registry.clear());
		assertTrue(registry.clear().isEmpty());
	}

	private static OptionPairRateResponse rates(String spot, String volatility) {
		return new OptionPairRateResponse(new FXAPrice(spot), new FXAPrice(volatility));
	}

	@Test
	void aSubscriptionFiresOnChangedRatesOnly() {
		OptionPairRateRequest request = new OptionPairRateRequest("EURUSD");
		List<OptionPairRateResponse> heard = new ArrayList<>();
		// The callback must receive the very request the subscription was built with, and it
		// records each rates object it is given.
		OptionIndicativeRatesSubscription subscription = new OptionIndicativeRatesSubscription(request, (r, rates) -> {
			assertSame(request, r);
			heard.add(rates);
		});
		subscription.updateRates(rates("1.1050", "7.25"));
		// Repeating identical rates does not fire the callback, while changing only the volatility
		// does, so heard ends with two entries.
		subscription.updateRates(rates("1.1050", "7.25"));
		subscription.updateRates(rates("1.1050", "7.40"));
		// Fresh response objects are compared with the recorded ones, so this relies on responses
		// being equal by value.
		assertEquals(List.of(rates("1.1050", "7.25"), rates("1.1050", "7.40")), heard);
		assertEquals(rates("1.1050", "7.40"), subscription.getRates());
	}
}
