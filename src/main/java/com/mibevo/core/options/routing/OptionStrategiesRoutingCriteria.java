/*
 * Restricts a routing rule to orders whose strategies all fall within the set listed in the option
 * rule; cash rules leave it unrestricted.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStrategy;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

public class OptionStrategiesRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	private Set<OptionStrategy> strategies = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (strategies != null) {
			Set<OptionStrategy> requestStrategies = order
					.getStrategiesAsSet();
			// Every strategy of the order must be listed, so an order with two strategies fails a
			// rule that lists only one of them, while an order with no strategies passes.
			for (OptionStrategy strategy : requestStrategies) {
				if (!strategies.contains(strategy)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void parseRule(
			OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getStrategies() != null
				&& !rule.getStrategies().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			String strategyNames[] = rule.getStrategies().trim()
					.split(",");
			if (strategyNames != null && strategyNames.length > 0) {
				// Built only when the field is present and not the wildcard; each trimmed name
				// must resolve, or the rule is rejected.
				strategies = new HashSet<OptionStrategy>();
				for (String name : strategyNames) {
					name = name.trim();
					OptionStrategy strategy = OptionStrategy
							.valueOfName(name);
					if (strategy == null) {
						throw new IllegalArgumentException(
								" Invalid OptionStrategy: " + name);
					}
					strategies.add(strategy);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
