package com.mibevo.core.fix.components;

/**
 * The StrategyParameters group: NoStrategyParameters (957) counts the entries, each a name (958),
 * a type (959) and a value (960).
 */
public class StrategyParameters implements RepeatingGroup {

	public static short groupCountTag() {
		return 957;
	}

	@Override
	public short groupBeginTag() {
		return 958;
	}

	@Override
	public boolean isGroupTag(short tag) {
		return tag >= 958 && tag <= 960;
	}
}
