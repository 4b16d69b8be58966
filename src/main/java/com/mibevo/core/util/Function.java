package com.mibevo.core.util;

/**
 * A function from one value to another.
 */
public interface Function<F, T> {

	T apply(F input);
}
