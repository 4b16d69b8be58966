package com.mibevo.core.fix;

import com.mibevo.core.fix.components.RepeatingGroup;
import com.mibevo.core.fix.components.StrategyParameters;

/**
 * The repeating groups known by their count tag.
 */
public class FixRepeatingGroups {

	private static final RepeatingGroup STRATEGY_PARAMETERS = new StrategyParameters();

	/** @return the group that countTag counts, or null for one not known */
	public static RepeatingGroup getRepeatingGroup(short countTag) {
		return countTag == StrategyParameters.groupCountTag() ? STRATEGY_PARAMETERS : null;
	}
}
