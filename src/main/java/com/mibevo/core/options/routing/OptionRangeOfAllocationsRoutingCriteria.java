/*
 * Restricts a routing rule to orders with either a single allocation account or multiple ones. The
 * range is set from an option rule by name or from a cash rule's allocation enum.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.applications.options.quoterouter.ValueRange;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.Set;

public class OptionRangeOfAllocationsRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	/**
	 * Null means any allocation count passes.
	 */
	private ValueRange rangeOfAllocations = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (rangeOfAllocations != null) {
			int numOfAllocations = 0;
			Set<String> accounts = order.getAccountsAsSet();
			if (accounts != null) {
				numOfAllocations = accounts.size();
			}
			// Counts distinct accounts: 0 or 1 (including a null set) is SINGLE, and 2 or more is
			// MULTIPLE. For example, three accounts give MULTIPLE, which fails a SINGLE rule.
			ValueRange range = (numOfAllocations > 1) ? ValueRange.MULTIPLE
					: ValueRange.SINGLE;
			return (range == rangeOfAllocations);
		}
		return true;
	}

	@Override
	public void parseRule(
			OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getAllocations() != null
				&& !rule.getAllocations().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			rangeOfAllocations = ValueRange.valueOfName(rule
					.getAllocations().trim());
			if (rangeOfAllocations == null) {
				throw new IllegalArgumentException(
						" Invalid Range of Allocations: "
								+ rule.getAllocations());
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		if (rule.getAllocation() != null) {
			// Allocation values other than Multiple and Single leave the range as it was.
			switch (rule.getAllocation()) {
			case Multiple:
				rangeOfAllocations = ValueRange.MULTIPLE;
				break;
			case Single:
				rangeOfAllocations = ValueRange.SINGLE;
				break;
			}
		}
	}
}
