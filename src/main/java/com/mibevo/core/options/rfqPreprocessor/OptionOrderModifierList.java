package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Modifiers applied to an order one after the other, in the order they were added.
 */
public class OptionOrderModifierList {

	private final List<OptionOrderModifier> modifiers = new ArrayList<>();

	public void addModifier(OptionOrderModifier modifier) {
		modifiers.add(modifier);
	}

	public int size() {
		return modifiers.size();
	}

	/** @return true when any modifier changed the order */
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (OptionOrderModifier modifier : modifiers)
			changed |= modifier.apply(order);
		return changed;
	}
}
