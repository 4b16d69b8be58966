package com.mibevo.core.oms2.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an order field as financial (its change may need approval) or regulatory.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FinancialAnnotation {

	boolean isFinancial() default false;

	boolean isApprovalRequired() default false;

	boolean isRegulatory() default false;
}
