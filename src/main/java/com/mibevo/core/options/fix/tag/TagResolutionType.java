package com.mibevo.core.options.fix.tag;

/**
 * The ways the FIX messages of option providers can be mapped to and from the platform's orders.
 */
public enum TagResolutionType {
	/** The account sent is the provider's for the client's account (RefDataFinder), not the client's. */
	PROVIDER_ACCOUNT_MAPPING,
	/** Volatilities go as percentages; no field of the order model holds one yet. */
	VOL_PERCENTAGE_SCALING,
	/**
	 * A leg's premiums in a quote are the structure's on the side given, so a leg dealt the other
	 * way from the structure's first leg has them on the other side; a one-way sell request goes
	 * with its legs turned round.
	 */
	LEGACY_LEG_PRICE_SIDE_MAPPING,
	/** Leg prices read from providers are kept as given; no message read so far holds one. */
	STORE_LEG_PRICE_IN_RAW_FORMAT,
	/** Leg prices go to providers as the order holds them, not in the default price format. */
	PUBLISH_LEG_PRICE_IN_RAW_FORMAT
}
