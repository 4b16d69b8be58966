/*
 * Contract for one routing-rule criterion: configure it from an option or a cash rule with
 * parseRule, then call evaluate on each order to test it.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

public interface OptionProviderRoutingRuleCriteria {

	public boolean evaluate(OptionOrder order);

	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule);

	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule);
}
