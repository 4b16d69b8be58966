package com.mibevo.core.options;

/**
 * How an option settles: by delivering the currencies, or in cash.
 */
public enum SettlementType {
	DELIVERY,
	CASH
}
