package com.mibevo.core.applications.options.database.pojo;

/**
 * Names one version of a persisted option trade.
 */
public interface RootOrderIdAndVersion {

	long getRootOrderId();

	long getVersion();
}
