package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.regulatory.enums.RegVenue;

import java.util.EnumSet;
import java.util.Set;

/**
 * Restricts routing to orders on one of the rule's venues (RegVenue names, comma separated); an
 * order with no venue then fails.
 */
public class OptionVenueRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	private Set<RegVenue> venues = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		return venues == null || venues.contains(order.getVenue());
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getVenues() != null && !rule.getVenues().trim().equals(OptionRoutingRuleHelper.WILDCARD)) {
			venues = EnumSet.noneOf(RegVenue.class);
			for (String name : rule.getVenues().trim().split(",")) {
				try {
					venues.add(RegVenue.valueOf(name.trim()));
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException(" Invalid Venue: " + name.trim());
				}
			}
		}
	}

	/**
	 * Cash rules carry no venue, so this criterion stays open.
	 */
	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
