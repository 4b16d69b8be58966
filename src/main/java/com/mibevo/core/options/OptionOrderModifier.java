package com.mibevo.core.options;

/**
 * One change that the applications make to an option order before they route, validate or import
 * it.
 */
public interface OptionOrderModifier {

	/** @return true when it changed the order */
	boolean apply(OptionOrder order);
}
