package com.mibevo.core.options.event;

/**
 * Handles each descriptor of an option event; the descriptor is released after the visit.
 */
public interface OptionEventDescriptorVisitor {

	void visit(BasicOptionEventDescriptor optionEventDescriptor);
}
