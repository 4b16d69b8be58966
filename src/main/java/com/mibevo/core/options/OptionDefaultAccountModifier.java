package com.mibevo.core.options;

import com.mibevo.core.referencedata.UsersAccounts;
import com.mibevo.core.util.Strings;

/**
 * Books the trades that name no account to the user's default account: the first, by name, of the
 * accounts that UsersAccounts lets the user trade for. A trade with no allocation gets one.
 */
public class OptionDefaultAccountModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		String account = UsersAccounts.instance().findFirstSecondKey(order.getUser());
		if (account == null)
			return false;
		return fillAccounts(order, account);
	}

	/** Gives the account to each allocation without one, and an allocation to each trade without any. */
	public static boolean fillAccounts(OptionOrder order, String account) {
		boolean changed = false;
		for (BaseTrade trade : order.getTrades()) {
			if (trade.getAllocations().isEmpty())
				trade.addAllocation(trade.createAllocation());
			for (BaseTrade.Allocation a : trade.getAllocations())
				if (Strings.isNullOrEmpty(a.getAccount())) {
					a.setAccount(account);
					changed = true;
				}
		}
		return changed;
	}
}
