package com.mibevo.core.options;

/**
 * How an option order is priced: its trade date (invalid until set) and what is solved for.
 */
public class OrderPricingParams {

	private DiscreteDate tradeDate = new DiscreteDate();
	private SolveForField globalSolveForField;

	public DiscreteDate getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(DiscreteDate tradeDate) {
		this.tradeDate = tradeDate;
	}

	public SolveForField getGlobalSolveForField() {
		return globalSolveForField;
	}

	public void setGlobalSolveForField(SolveForField globalSolveForField) {
		this.globalSolveForField = globalSolveForField;
	}

	@Override
	public String toString() {
		return "trade date " + tradeDate + " solve for " + globalSolveForField;
	}
}
