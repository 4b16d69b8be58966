package com.mibevo.core.options;

import com.mibevo.core.referencedata.ProviderBranches;

/**
 * Sets the maker branch of an order: the first, by name, of the provider's branches in
 * ProviderBranches (provider:branch).
 */
public class OptionProviderBranchModifier {

	/** @return true when the order's maker branch changed */
	public static boolean doApply(OptionOrder order, String provider) {
		String branch = ProviderBranches.instance().findFirstSecondKey(provider);
		if (branch == null || branch.equals(order.getMakerBranch()))
			return false;
		order.setMakerBranch(branch);
		return true;
	}
}
