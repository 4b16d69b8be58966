/*
 * Restricts an option routing rule to orders whose hedge type appears in a comma-separated list of
 * short names taken from the rule. parseRule fills the set from the option rule, and evaluate then
 * tests each order against it. A missing or wildcard entry leaves the set null, so every order
 * passes; cash rules add no restriction.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionHedgeType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

public class OptionHedgeTypesRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	/**
	 * Null means no restriction; otherwise it holds at least one hedge type, and repeated names
	 * collapse into one entry.
	 */
	private Set<OptionHedgeType> hedgeTypes = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (hedgeTypes != null) {
			OptionHedgeType hedgeType = order.getHedgeType();
			return hedgeTypes.contains(hedgeType);
		}
		return true;
	}

	@Override
	public void parseRule(
			OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getHedgeTypes() != null
				&& !rule.getHedgeTypes().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			String hedgeTypeNames[] = rule.getHedgeTypes().trim()
					.split(",");
			if (hedgeTypeNames != null && hedgeTypeNames.length > 0) {
				hedgeTypes = new HashSet<OptionHedgeType>();
				// Each name is trimmed, so a list with or without spaces after the commas parses
				// alike; one unknown short name throws and rejects the rule.
				for (String name : hedgeTypeNames) {
					name = name.trim();
					OptionHedgeType hedgeType = OptionHedgeType
							.valueOfShortName(name);
					if (hedgeType == null) {
						throw new IllegalArgumentException(
								" Invalid HedgeType: " + name);
					}
					hedgeTypes.add(hedgeType);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
