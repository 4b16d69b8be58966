package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.busutils.TradeSource;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.referencedata.Gateways;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Marks an order entered by a provider's own user (the provider user of one of its Gateways) as a
 * call-out by that provider's desk.
 */
public class OptionTradeSourceModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		if (order.getSource() == TradeSource.CALLOUT || getCalloutProvider(order.getUser()) == null)
			return false;
		order.setSource(TradeSource.CALLOUT);
		return true;
	}

	/** The provider whose gateway the user is; null for none. */
	public static String getCalloutProvider(String user) {
		for (RefDataObj row : Gateways.instance().getAll())
			if (user != null && user.equals(((Gateways.Gateway) row).getProviderUserId()))
				return ((Gateways.Gateway) row).getProviderName();
		return null;
	}
}
