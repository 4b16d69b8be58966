/*
 * Reads a comparison operator and a delta percent limit from an option provider routing rule into
 * its fields. A null or * operator leaves deltaPercentOp null.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.util.Operator;

public class OptionDeltaPercentRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	private double deltaPercent ;
	private Operator deltaPercentOp = null;

	public OptionDeltaPercentRoutingCriteria() {
	}

	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		if (deltaPercentOp != null) {
			//TODO compare calculated deltaPercent to limit...
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getDeltaPercentOp() != null && !rule.getDeltaPercentOp().trim().equals("*")) {

			deltaPercentOp = Operator.valueOfName(rule.getDeltaPercentOp().trim());
			// There is only one limit value, so only binary operators are accepted; unknown names
			// and operators that are not binary throw.
			if (deltaPercentOp == null || !deltaPercentOp.isBinary()) {
				throw new IllegalArgumentException(" Invalid DeltaPercent Operator: " + rule.getDeltaPercentOp());
			}
			deltaPercent = rule.getDeltaPercent();
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		
	}
}
