/*
 * Builds a set of expiry cut objects from the short names in an option provider routing rule, then
 * checks each order's option legs against it. The rule names and each leg's cut both go through
 * the same RefDataHelper short-name lookup, so matching compares resolved cut objects rather than
 * raw strings. While no set is parsed, every order passes.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.negotiation.RefDataHelper;
import com.mibevo.core.referencedata.OptionExpiryCuts;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

/**
 * Routing Rules may require that an expiry cut of the rule is used.
 * An rfq passes when at least one of its option legs has an expiry
 * cut among the cuts of the rule.
 *
 */
public class OptionExpiryCutRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	/**
	 * Allowed expiry cuts.
	 */
	private Set<OptionExpiryCuts.OptionExpiryCutObj> expiryCuts = null;

	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		// With cuts configured, the order starts out failing and the loops stop at the first
		// matching leg, so an order with no legs fails.
		boolean passes = true;
		if (expiryCuts != null) {
			passes = false;
			for (int i = 0; i < optionOrder.numberOfStructures() && passes == false; i++) {
				OptionStructure structure = optionOrder.getStructure(i);
				for (int j = 0; j < structure.size() && passes == false; j++) {
					OptionTrade optionTrade = structure.getOption(j);
					// A leg whose cut name the lookup cannot resolve is skipped rather than
					// rejected.
					OptionExpiryCuts.OptionExpiryCutObj cut = RefDataHelper.lookupOptionExpiryCutByShortName(optionTrade.getCut());
					if (cut != null && expiryCuts.contains(cut)) {
						passes = true;
					}
				}
			}
		}
		return passes;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj ruleObj) {
		if (ruleObj.getExpiryCuts() != null && !ruleObj.getExpiryCuts().trim().equals("*")) {
			String[] cutNames = ruleObj.getExpiryCuts().trim().split(",");
			if (cutNames != null && cutNames.length > 0) {
				expiryCuts = new HashSet<OptionExpiryCuts.OptionExpiryCutObj>();
				for (String cutName : cutNames) {
					cutName = cutName.trim();
					OptionExpiryCuts.OptionExpiryCutObj cut = RefDataHelper.lookupOptionExpiryCutByShortName(cutName);
					// An unknown cut name in the rule aborts parsing with an
					// IllegalArgumentException.
					if (cut == null) {
						throw new IllegalArgumentException(" Invalid Expiry Cut: " + cutName);
					}
					expiryCuts.add(cut);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		
	}
}
