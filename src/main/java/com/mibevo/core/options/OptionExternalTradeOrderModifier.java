package com.mibevo.core.options;

import com.mibevo.core.referencedata.CurrencyDates;

/**
 * Prepares a trade done outside the platform for import: a new one is executed, and one without a
 * trade date was done today for its pair (CurrencyDates' default for an unknown pair).
 */
public class OptionExternalTradeOrderModifier implements OptionOrderModifier {

	private final CurrencyPairService pairSvc;

	public OptionExternalTradeOrderModifier(CurrencyPairService pairSvc) {
		this.pairSvc = pairSvc;
	}

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		if (order.getStatus() == OptionOrderStatus.NEW) {
			order.setStatus(OptionOrderStatus.EXECUTED);
			changed = true;
		}
		if (!order.getPricingParams().getTradeDate().isValid()) {
			CurrencyPair pair = pairSvc.getCurrencyPair(order.getCcy1(), order.getCcy2());
			order.getPricingParams().setTradeDate(pair != null ? pair.getTodayDate()
					: new DiscreteDate(CurrencyDates.instance().getTodayDate(CurrencyDates.DEFAULT)));
			changed = true;
		}
		return changed;
	}
}
