package com.mibevo.core.logging;

/**
 * The product line that an application's log lines are filed under for support.
 */
public enum SupportProductType {
	RestedOrders
}
