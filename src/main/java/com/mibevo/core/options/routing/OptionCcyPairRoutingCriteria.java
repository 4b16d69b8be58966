package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

/**
 * Ccy pair rule criteria implementation
 *
 */
public class OptionCcyPairRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	/**
	 * Ccy pair.
	 */
	private String ccyPair = null;

	/**
	 * Currency.
	 */
	private String currency = null;

	/**
	 * Create instance.
	 */
	public OptionCcyPairRoutingCriteria() {
	}

	/**
	 * @param optionOrder
	 * @return true if the ccyPair is equal or contains the currency.
	 */
	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		boolean result = true;
		// A pair match takes precedence. When both fields are null, every order passes.
		if (ccyPair != null) {
			result = ccyPair.equals(optionOrder.getCcyPair());
		} else if (currency != null) {
			result = (currency.equals(optionOrder.getCcy1()) || currency.equals(optionOrder.getCcy2()));
		}
		return result;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj ruleObj) {
		parsePair(ruleObj.getCcyPair());
	}

	/**
	 * Sets exactly one of currency and ccyPair and clears the other, so only one kind of match
	 * applies. A null or "*" value keeps the earlier setting.
	 */
	private void parsePair(String pair) {
		if (pair != null && !pair.trim().equals("*")) {
			String value = pair.trim();

			// Three characters name a single currency, anything else a pair.
			if (value.length() == 3) {
				// set the currency match
				currency = value;
				ccyPair = null;
			} else {
				// set the ccyPair match
				currency = null;
				ccyPair = value;
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		parsePair(rule.getCCYPair());
	}
}
