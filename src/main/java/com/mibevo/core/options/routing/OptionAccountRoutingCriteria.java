package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.Set;

/**
 * Routing Rules may require that an account they are checking is present.  To do this they have to look and see whether a
 * specific account is present in a rfq.  This class abstracts that functionality.
 *
 */
public class OptionAccountRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	/**
	 * Unique account.
	 */
	private String account = null;

	public OptionAccountRoutingCriteria() {
	}

	/**
	 * @param optionOrder
	 * @return true if this contains the account.
	 */
	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		// A null account means no restriction, so every order passes.
		if (account != null) {
			Set<String> accounts = optionOrder.getAccountsAsSet(); 
			// This is an exact, case-sensitive match of the one trimmed rule account against the
			// order's accounts.
			return accounts.contains(account);
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj ruleObj) {
		parseAccount(ruleObj.getAccount());
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		parseAccount(rule.getAccount());
	}

	private void parseAccount(String ruleObjAccount) {
		// A null or "*" account leaves any account parsed earlier in place.
		if (ruleObjAccount != null && !ruleObjAccount.trim().equals("*")) {
			this.account = ruleObjAccount.trim();
		}
	}
}
