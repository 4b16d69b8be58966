/*
 * Copies each allocation's account LEI onto the allocation and reports whether any allocation
 * changed.
 */
package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.referencedata.Accounts;

/**
 * Stamps each allocation with the LEI of its account (Accounts). With leaveLEIIfSet, an allocation
 * that has an LEI keeps it.
 */
public class OptionAllocationLevelSefFieldsModifier implements OptionOrderModifier {

	private final boolean leaveLEIIfSet;

	public OptionAllocationLevelSefFieldsModifier() {
		// The no-argument form overwrites an existing LEI that differs from the account's.
		this(false);
	}

	public OptionAllocationLevelSefFieldsModifier(boolean leaveLEIIfSet) {
		this.leaveLEIIfSet = leaveLEIIfSet;
	}

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (BaseTrade trade : order.getTrades())
			for (BaseTrade.Allocation a : trade.getAllocations()) {
				Accounts.AccountObj account = a.getAccount() == null ? null : Accounts.instance().get(a.getAccount());
				// Skips allocations without an account, with an unknown account or an account
				// without an LEI, those kept by leaveLEIIfSet, and those already equal. Testing
				// account.getLEI() for null first keeps the equals call from failing.
				if (account == null || account.getLEI() == null || (leaveLEIIfSet && a.getLEI() != null)
						|| account.getLEI().equals(a.getLEI()))
					continue;
				a.setLEI(account.getLEI());
				changed = true;
			}
		return changed;
	}
}
