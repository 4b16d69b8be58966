/*
 * Restricts a routing rule to orders in which at least one option leg requests a listed strike
 * type. The set is parsed from the option rule's comma-separated database names. evaluate walks
 * each structure and each option within it until it finds a match; cash rules add no restriction.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStrikeType;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

public class OptionStrikeTypeRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	private Set<OptionStrikeType> strikeTypes = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		boolean passes = true;
		if (strikeTypes != null) {
			// passes if any option of any structure has a matching strike type
			passes = false;
			// Both loops stop as soon as passes turns true. When a set is configured, an order
			// fails if it has no structures or if all of its options have a null strike type.
			for (int i = 0; i < order.numberOfStructures() && !passes; i++) {
				OptionStructure structure = order.getStructure(i);				
				for (int optionTradeId = 0; optionTradeId < structure.size() && !passes; optionTradeId++) {
					OptionTrade optionTrade = structure.getOption(optionTradeId);				
					OptionStrikeType st = optionTrade.getRequestedStrikeType();
					if (st != null && strikeTypes.contains(st)) {
						passes = true;
					}
				}
			}
		}
		return passes;
	}

	@Override
	public void parseRule(
			OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getStrikeTypes() != null
				&& !rule.getStrikeTypes().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			String strikeTypeNames[] = rule.getStrikeTypes()
					.trim().split(",");
			if (strikeTypeNames != null && strikeTypeNames.length > 0) {
				strikeTypes = new HashSet<OptionStrikeType>();
				for (String name : strikeTypeNames) {
					name = name.trim();
					// Names are looked up by their database form through valueOfDBName; an unknown
					// one rejects the rule.
					OptionStrikeType strikeType = OptionStrikeType
							.valueOfDBName(name);
					if (strikeType == null) {
						throw new IllegalArgumentException(
								" Invalid Option StrikeType: " + name);
					}
					strikeTypes.add(strikeType);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
