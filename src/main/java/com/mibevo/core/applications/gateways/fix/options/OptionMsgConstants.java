/*
 * Numeric side codes for provider messages, where buy is 1 and sell is 2.
 */
package com.mibevo.core.applications.gateways.fix.options;

public interface OptionMsgConstants
{
    public static final short PROVIDER_BUY = 1;
    public static final short PROVIDER_SELL = 2;
}
