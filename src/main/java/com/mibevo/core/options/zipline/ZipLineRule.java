package com.mibevo.core.options.zipline;

/**
 * The grammar rules of a ZipLine, one per kind of node in its parse tree.
 */
public enum ZipLineRule {
	singleTrade, twoTrade, initialTrade, subsequentTrade, currencyPairIdentifier, currency, currencyPair
}
