package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionHedgeType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.referencedata.Currencies;

/**
 * A forward hedge on a pair with a currency that is not a BIS (deliverable) one in Currencies is a
 * non-deliverable forward, and an NDF hedge on a pair of deliverable currencies a forward.
 */
public class OptionNDFHedgeModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		if (order.getHedgeType() != OptionHedgeType.FORWARD && order.getHedgeType() != OptionHedgeType.NDF)
			return false;
		OptionHedgeType type = isDeliverable(order.getCcy1()) && isDeliverable(order.getCcy2()) ? OptionHedgeType.FORWARD
				: OptionHedgeType.NDF;
		if (type == order.getHedgeType())
			return false;
		order.setHedgeType(type);
		return true;
	}

	/** An unknown currency counts as deliverable. */
	private static boolean isDeliverable(String ccy) {
		Currencies.Currency currency = ccy == null ? null : Currencies.instance().get(ccy);
		return currency == null || currency.isBisCurr();
	}
}
