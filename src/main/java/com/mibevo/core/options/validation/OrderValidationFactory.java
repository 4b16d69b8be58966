package com.mibevo.core.options.validation;

import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.CurrencyService;

/**
 * Makes the validators of an application. What the setters switch applies to the validators
 * fetched after them.
 */
public class OrderValidationFactory {

	private final CurrencyService ccySvc;
	private final CurrencyPairService pairSvc;
	boolean supportDeltaTrading;
	boolean supportLimitChecking;
	boolean supportExoticsSEF;
	boolean supportPreciousMetalsSEF;
	boolean supportDeltaTradingSEF;
	boolean supportBilateralTrading = true;
	private String minVersionWithCorrectBestPriceLogic;

	public OrderValidationFactory(CurrencyService ccySvc, CurrencyPairService pairSvc, String name) {
		this.ccySvc = ccySvc;
		this.pairSvc = pairSvc;
	}

	public OptionOrderValidator getValidator(ValidationType type) {
		return new OptionOrderValidator(type, ccySvc, pairSvc, this);
	}

	/** Delta-hedged orders. */
	public void setSupportDeltaTrading(boolean supportDeltaTrading) {
		this.supportDeltaTrading = supportDeltaTrading;
	}

	/** Only users in a credit limit set (LimitSetsUsers) may trade. */
	public void setSupportLimitChecking(boolean supportLimitChecking) {
		this.supportLimitChecking = supportLimitChecking;
	}

	/** Digital and barrier options on a SEF. */
	public void setSupportExoticsSEF(boolean supportExoticsSEF) {
		this.supportExoticsSEF = supportExoticsSEF;
	}

	/** Gold, silver, platinum and palladium on a SEF. */
	public void setSupportPreciousMetalsSEF(boolean supportPreciousMetalsSEF) {
		this.supportPreciousMetalsSEF = supportPreciousMetalsSEF;
	}

	/** Delta-hedged orders on a SEF. */
	public void setSupportDeltaTradingSEF(boolean supportDeltaTradingSEF) {
		this.supportDeltaTradingSEF = supportDeltaTradingSEF;
	}

	/** Requests to one maker only. */
	public void setSupportBilateralTrading(boolean supportBilateralTrading) {
		this.supportBilateralTrading = supportBilateralTrading;
	}

	public String getMinVersionWithCorrectBestPriceLogic() {
		return minVersionWithCorrectBestPriceLogic;
	}

	public void setMinVersionWithCorrectBestPriceLogic(String minVersionWithCorrectBestPriceLogic) {
		this.minVersionWithCorrectBestPriceLogic = minVersionWithCorrectBestPriceLogic;
	}
}
