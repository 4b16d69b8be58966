package com.mibevo.core.oms2.types;

/**
 * Whom an admin record belongs to; getName() and toString() give the same text.
 */
public enum AdminType {
	AdminGroup,
	AdminUser;

	public String getName() {
		return name();
	}
}
