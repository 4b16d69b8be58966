package com.mibevo.core.processor;

/**
 * An object kept for reuse: reset() returns it to its empty state.
 */
public interface Reusable {

	void reset();
}
