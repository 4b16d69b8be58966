package com.mibevo.core.options.validation;

/**
 * What an order is validated for: import from the STP system, booking a deal done elsewhere, or
 * execution by the platform's providers.
 */
public enum ValidationType {
	IMPORT,
	COMPLETED_DEAL,
	EXECUTION
}
