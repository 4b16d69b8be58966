package com.mibevo.core.oms2.managers;

import com.mibevo.core.oms2.Execution;
import com.mibevo.core.util.LongMap;

/**
 * The executions the OMS holds, by core id.
 */
public class TradingManager {

	private final LongMap<Execution> executions = new LongMap<>();

	public void addExecution(Execution execution) {
		executions.put(execution.getCoreId(), execution);
	}

	/** @return null for an unknown id */
	public Execution getExecution(long coreId) {
		return executions.get(coreId);
	}
}
