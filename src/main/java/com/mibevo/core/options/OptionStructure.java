package com.mibevo.core.options;

import java.util.ArrayList;
import java.util.List;

/**
 * One structure of an option order: its strategy and its priced legs.
 */
public class OptionStructure {

	private OptionStrategy strategy;
	private OptionSubStrategy subStrategy;
	private final List<PricedOptionTrade> legs = new ArrayList<>();

	public int size() {
		return legs.size();
	}

	public OptionTrade getOption(int i) {
		return legs.get(i).getOption();
	}

	/** @return null past the last leg */
	public PricedOptionTrade getPricedTrade(int i) {
		return i < legs.size() ? legs.get(i) : null;
	}

	public void addOption(OptionTrade option) {
		legs.add(new PricedOptionTrade(option));
	}

	public OptionStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(OptionStrategy strategy) {
		this.strategy = strategy;
	}

	/** null when none is given */
	public OptionSubStrategy getSubStrategy() {
		return subStrategy;
	}

	public void setSubStrategy(OptionSubStrategy subStrategy) {
		this.subStrategy = subStrategy;
	}

	@Override
	public String toString() {
		return strategy + (subStrategy == null ? "" : "/" + subStrategy) + " " + legs;
	}
}
