package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Quotes the prices of a customer's orders as a percentage of the currency set for the customer,
 * when it is one of the order's pair, which so is the premium currency.
 */
public class OptionPriceTypeCurrencyPctModifier implements OptionOrderModifier {

	private final Map<String, String> pctCcyByCustomer = new HashMap<>();

	public void setPrecentCcyForCustomer(String customer, String ccy) {
		pctCcyByCustomer.put(customer, ccy);
	}

	public void clearPrecentCcyForCustomer(String customer) {
		pctCcyByCustomer.remove(customer);
	}

	@Override
	public boolean apply(OptionOrder order) {
		String ccy = pctCcyByCustomer.get(order.getClient());
		if (ccy == null || ccy.equals(order.getPremiumCcy()) || !(ccy.equals(order.getCcy1()) || ccy.equals(order.getCcy2())))
			return false;
		order.setPremiumCcy(ccy);
		return true;
	}
}
