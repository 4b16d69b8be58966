/*
 * Reads a comparison operator and a delta value limit from an option provider routing rule into
 * its fields. A missing or * operator keeps deltaValueOp null.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.util.Operator;

public class OptionDeltaValueRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	private double deltaValue ;
	private Operator deltaValueOp = null;

	public OptionDeltaValueRoutingCriteria() {
	}

	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		if (deltaValueOp != null) {
			//TODO compare calculated deltaValue to limit...
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getDeltaValueOp() != null && !rule.getDeltaValueOp().trim().equals("*")) {

			deltaValueOp = Operator.valueOfName(rule.getDeltaValueOp().trim());
			// Only binary operators fit the single limit value; an unrecognised name or any
			// operator that is not binary throws.
			if (deltaValueOp == null || !deltaValueOp.isBinary()) {
				throw new IllegalArgumentException(" Invalid DeltaValue Operator: " + rule.getDeltaValueOp());
			}
			deltaValue = rule.getDeltaValue();
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		
	}
}
