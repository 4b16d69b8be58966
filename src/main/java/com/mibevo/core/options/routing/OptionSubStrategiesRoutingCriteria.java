/*
 * Restricts a routing rule to orders in which every structure carries a sub-strategy from the set
 * listed in the option rule; cash rules add no restriction.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionSubStrategy;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

public class OptionSubStrategiesRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	/**
	 * Null leaves every order passing; it stays null when the field is missing or holds the
	 * wildcard.
	 */
	private Set<OptionSubStrategy> subStrategies = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (subStrategies != null) {
			// One structure with no sub-strategy, or with an unlisted one, fails the whole order,
			// while an order with no structures passes.
			for (int i = 0; i < order.numberOfStructures(); i++) {
				OptionStructure struct = order.getStructure(i);
				OptionSubStrategy subStrategy = struct.getSubStrategy();				
				if (subStrategy == null) {
					return false;
				}
				if (!subStrategies.contains(subStrategy)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void parseRule(
			OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getSubStrategies() != null
				&& !rule.getSubStrategies().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			String subStrategyNames[] = rule.getSubStrategies()
					.trim().split(",");
			if (subStrategyNames != null && subStrategyNames.length > 0) {
				subStrategies = new HashSet<OptionSubStrategy>();
				for (String name : subStrategyNames) {
					name = name.trim();
					// Names are trimmed and resolved with getEnumByName. An unknown name throws
					// and rejects the rule, and repeated names collapse into one set entry.
					OptionSubStrategy subStrategy = OptionSubStrategy
							.getEnumByName(name);
					if (subStrategy == null) {
						throw new IllegalArgumentException(
								" Invalid OptionSubStrategy: " + name);
					}
					subStrategies.add(subStrategy);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
