package com.mibevo.core.referencedata.base;

import com.mibevo.core.options.TrueFalse;

/**
 * One row of a reference-data table, stored under key(). A row decoded as inactive removes the
 * stored row of its key.
 */
public abstract class RefDataObj {

	protected boolean isActive = true;

	public abstract String key();

	public boolean isActive() {
		return isActive;
	}

	/** Active unless the flag is N. */
	public void setActive(String flag) {
		isActive = !TrueFalse.FALSE.getShortName().equals(flag);
	}
}
