package com.mibevo.core.applications.spinner3.common;

/**
 * What a table's spin record stands for: REFERENCEDATA, a reference-data table whose primary key
 * SpinnerPKHelper looks up.
 */
public enum SpinState {
	REFERENCEDATA
}
