package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.busutils.TradeSource;
import com.mibevo.core.options.OptionDefaultAccountModifier;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * A call-out names the client, not the client's account: its trades without an account are booked
 * to the first, by name, of the client's accounts.
 */
public class OptionCalloutAccountModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		if (order.getSource() != TradeSource.CALLOUT || order.getClient() == null)
			return false;
		String account = null;
		for (RefDataObj row : Accounts.instance().getAll()) {
			Accounts.AccountObj obj = (Accounts.AccountObj) row;
			if (order.getClient().equals(obj.getCustomer()) && (account == null || obj.getAccount().compareTo(account) < 0))
				account = obj.getAccount();
		}
		return account != null && OptionDefaultAccountModifier.fillAccounts(order, account);
	}
}
