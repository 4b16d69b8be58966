package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.CurrencyPair;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.options.RefDataCurrencyPairService;
import com.mibevo.core.referencedata.CurrencyDates;

/**
 * This manipulator modifies the RFQ Option Order by setting the tradeDate (DiscreteDate) when no valid one is set.
 * The today date of the order's CurrencyPair from RefDataCurrencyPairService is used, or the default today date
 * from CurrencyDates when the pair is not found.
 *
 */
public class OptionTradeDateModifer implements OptionOrderModifier {
	/**
	 * Construct a instance of this Modifier.
	 */
	public OptionTradeDateModifer() { 
		super();
	}

	@Override
	public boolean apply(OptionOrder order) {
		boolean result = false;
		CurrencyPair ccyPair = RefDataCurrencyPairService.getInstance().getCurrencyPair(order.getCcy1(), order.getCcy2());
		DiscreteDate todayDate = order.getPricingParams().getTradeDate();		
		// Only an invalid trade date is replaced. A valid date on the order is never overwritten.
		if (!todayDate.isValid()) {
			// When the pair is missing from reference data, the DEFAULT today date from
			// CurrencyDates is used.
			if (ccyPair != null) 
				todayDate = ccyPair.getTodayDate();
			else
				todayDate = new DiscreteDate(CurrencyDates.instance().getTodayDate(CurrencyDates.DEFAULT));
			order.getPricingParams().setTradeDate(todayDate);
		}
		// Returns true even when the trade date was already valid and nothing changed.
		result = true;
		return result;
	}
}
