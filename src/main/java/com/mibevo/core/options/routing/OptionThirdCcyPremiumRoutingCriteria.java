package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.TrueFalse;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

/**
 * Y routes only orders whose premium is paid in a third currency, one outside the pair; N only
 * the others, including those that name no premium currency.
 */
public class OptionThirdCcyPremiumRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	private TrueFalse thirdCcyPremium = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (thirdCcyPremium != null) {
			String premiumCcy = order.getPremiumCcy();
			boolean third = premiumCcy != null && !premiumCcy.equals(order.getCcy1())
					&& !premiumCcy.equals(order.getCcy2());
			return third == thirdCcyPremium.toBoolean();
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getThirdCcyPremium() != null
				&& !rule.getThirdCcyPremium().trim().equals(OptionRoutingRuleHelper.WILDCARD)) {
			thirdCcyPremium = TrueFalse.valueOfShortName(rule.getThirdCcyPremium().trim());
			if (thirdCcyPremium == null) {
				throw new IllegalArgumentException(" Invalid ThirdCcyPremium: " + rule.getThirdCcyPremium());
			}
		}
	}

	/**
	 * Cash rules carry no premium, so this criterion stays open.
	 */
	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
