package com.mibevo.core.busutils;

/**
 * When a routing rule may route: always, only before a provider rejects, or only after.
 */
public enum RoutingRuleActivationType {
	ALWAYS,
	PRIOR_TO_REJECT,
	FOLLOWING_REJECT
}
