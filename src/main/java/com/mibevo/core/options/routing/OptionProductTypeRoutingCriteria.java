/*
 * Matches option orders against a product restriction that can come from either an option rule or
 * a cash rule. An option order always counts as the OPTION product type. So a rule naming OPTION
 * passes, a rule naming any other option product fails, any cash product fails, and a rule with
 * neither set passes everything.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.applications.options.quoterouter.ProductType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

public class OptionProductTypeRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	private ProductType optionProductType = null;
	private com.mibevo.core.busutils.ProductType cashProductType = null;

	private static final String WILDCARD = OptionRoutingRuleHelper.WILDCARD;

	@Override
	public boolean evaluate(OptionOrder order) {
		// an option order is always of the OPTION product type
		if (optionProductType != null) {
			ProductType optionTradeProductType = ProductType.OPTION;
			return (optionTradeProductType == optionProductType);
		} else if (cashProductType != null) {
			// Option Orders would never match a Cash Product Type Rule..
			return false;
		}
		return true;
	}

	@Override
	public void parseRule(
			OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getProduct() != null
				&& !rule.getProduct().trim().equals(WILDCARD)) {
			// The name is trimmed before lookup; an unknown name throws rather than leaving the
			// field null, which would let every order pass.
			optionProductType = ProductType.valueOfName(rule
					.getProduct().trim());
			if (optionProductType == null) {
				throw new IllegalArgumentException(" Invalid Product: "
						+ rule.getProduct());
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		// A null cash product leaves the criterion open. Any other value makes evaluate fail every
		// option order, unless an option product was also set, because that branch is checked
		// first.
		if (rule.getProduct() != null) {
			cashProductType = rule.getProduct();
		}
	}
}
