/*
 * Decides whether an option order can be auto-quoted here using two flags. Orders with more than
 * one account are refused unless break accounts are enabled, which they are not at first.
 * SEF-venue orders are refused only after SEF support is turned off, since it starts on.
 */
package com.mibevo.core.applications.gateways.fix.options;

import com.mibevo.core.applications.options.quoterouter.OptionOrderAutoQuoteSource;
import com.mibevo.core.options.OptionOrder;

public class BaseFixOptionGatewayResolver implements OptionOrderAutoQuoteSource
{
    private boolean supportBreakAccounts;
    private boolean supportSEF = true;

    @Override
    public boolean canHandleOrder(OptionOrder o)
    {
        // The result starts as true and each check can only clear it. For example, two distinct
        // accounts with break accounts disabled give false, whatever the venue. Because accounts
        // are counted as a set, repeats of one account count once.
        boolean result = true;
        if (!supportBreakAccounts)
        {
            int numAccts = o.getAccountsAsSet().size();
            if (numAccts > 1)
                result = false;
        }
        if (!supportSEF && o.getSefVenue().isSEF())
            result = false;
        return result;
    }

    @Override
    public boolean supportBreakAccounts()
    {
        return supportBreakAccounts;
    }

    @Override
    public void setSupportBreakAccounts(boolean enabled)
    {
        this.supportBreakAccounts = enabled;
    }

    @Override
    public boolean supportSEF()
    {
        return supportSEF;
    }

    @Override
    public void setSupportSEF(boolean enabled)
    {
        this.supportSEF = enabled;
    }

}
