package com.mibevo.core.sef.model;

/**
 * A party's swap execution facility status.
 */
public interface SEFEntity {

	boolean isSubjectToDFA();

	boolean isSEFMember();

	boolean isEndUserExemption();

	String getLEI();
}
