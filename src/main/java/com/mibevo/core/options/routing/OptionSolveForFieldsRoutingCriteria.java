/*
 * Restricts a routing rule to orders whose global solve-for field, read from the order's pricing
 * parameters, is one of the names listed in the option rule; cash rules add no restriction.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OrderPricingParams;
import com.mibevo.core.options.SolveForField;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

public class OptionSolveForFieldsRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	/**
	 * Null when the rule leaves the field empty or uses the wildcard, so every order passes.
	 */
	private Set<SolveForField> solveForFields = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (solveForFields != null) {
			OrderPricingParams pricingParams = order.getPricingParams();
			SolveForField solveForField = pricingParams.getGlobalSolveForField();
			return solveForFields.contains(solveForField);
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getSolveForFields() != null
				&& !rule.getSolveForFields().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			String solveForFieldNames[] = rule.getSolveForFields()
					.trim().split(",");
			if (solveForFieldNames != null && solveForFieldNames.length > 0) {
				solveForFields = new HashSet<SolveForField>();
				// Names are trimmed and resolved by valueOfName, and an unknown name throws and
				// rejects the rule. A trailing comma adds no empty entry, because split drops
				// trailing empty strings.
				for (String name : solveForFieldNames) {
					name = name.trim();
					SolveForField solveForField = SolveForField
							.valueOfName(name);
					if (solveForField == null) {
						throw new IllegalArgumentException(
								" Invalid SolveForField: " + name);
					}
					solveForFields.add(solveForField);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
