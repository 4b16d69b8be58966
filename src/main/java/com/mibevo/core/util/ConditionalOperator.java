package com.mibevo.core.util;

/**
 * The logical operator that joins two conditions; its name is its SQL text.
 */
public enum ConditionalOperator {
	AND,
	OR
}
