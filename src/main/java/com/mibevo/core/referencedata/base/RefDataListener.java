package com.mibevo.core.referencedata.base;

/**
 * Hears a table's rows being stored or replaced, and removed.
 */
public interface RefDataListener {

	void refDataChanged(RefDataObj obj);

	void refDataDeleted(RefDataObj obj);
}
