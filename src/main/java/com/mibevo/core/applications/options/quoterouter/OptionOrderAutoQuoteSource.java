package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.options.OptionOrder;

/**
 * A provider that quotes option orders automatically, and what it supports: orders over several
 * accounts (through break accounts) and orders on a SEF.
 */
public interface OptionOrderAutoQuoteSource {

	boolean canHandleOrder(OptionOrder order);

	boolean supportBreakAccounts();

	void setSupportBreakAccounts(boolean enabled);

	boolean supportSEF();

	void setSupportSEF(boolean enabled);
}
