package com.mibevo.core.applications.options.quoteLifetime;

/**
 * Watches one provider's quote for a request until it expires; kept in the
 * OptionQuoteExpiryMonitorRegistry by request id and provider interface.
 */
public interface OptionQuoteExpiryMonitor {
}
