/*
 * Validates an option order and collects every reason for refusing it rather than stopping at the
 * first. isValidOrder checks the pair and trade date, then runs the amount, leg and allocation
 * checks on each trade. For EXECUTION it also runs checkSupported, which applies the switches
 * copied from the factory. fail appends each reason to the caller's builder, and the result is
 * true only when nothing was appended during this call.
 */
package com.mibevo.core.options.validation;

import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.CurrencyPair;
import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.CurrencyService;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.OptionHedgeType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStrikeType;
import com.mibevo.core.options.OptionSubStrategy;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.referencedata.LimitSetsUsers;
import com.mibevo.core.referencedata.UsersAccounts;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.Strings;

import java.util.Set;

/**
 * Checks what an option order's own fields must hold: its pair and currencies known, at least one
 * leg, positive amounts and strikes, dates in order and on business days of the pair, accounts
 * the user may trade for, allocations that add up to their trade's notional, and for a completed
 * deal its trade and delivery dates. For execution, also what the factory's settings switch off, and the delta
 * hedge priced when it had to be.
 */
public class OptionOrderValidator {

	/**
	 * Codes that count as precious metals, checked against both currencies of the pair.
	 */
	private static final Set<String> PRECIOUS_METALS = Set.of("XAU", "XAG", "XPT", "XPD");

	private final ValidationType type;
	private final CurrencyService ccySvc;
	private final CurrencyPairService pairSvc;
	private final boolean supportDeltaTrading;
	private final boolean supportLimitChecking;
	private final boolean supportExoticsSEF;
	private final boolean supportPreciousMetalsSEF;
	private final boolean supportDeltaTradingSEF;
	private final boolean supportBilateralTrading;

	/**
	 * Validators come from OrderValidationFactory.getValidator. The switches are copied here, so
	 * later setter calls on the factory leave this validator as it was.
	 */
	OptionOrderValidator(ValidationType type, CurrencyService ccySvc, CurrencyPairService pairSvc, OrderValidationFactory settings) {
		this.type = type;
		this.ccySvc = ccySvc;
		this.pairSvc = pairSvc;
		supportDeltaTrading = settings.supportDeltaTrading;
		supportLimitChecking = settings.supportLimitChecking;
		supportExoticsSEF = settings.supportExoticsSEF;
		supportPreciousMetalsSEF = settings.supportPreciousMetalsSEF;
		supportDeltaTradingSEF = settings.supportDeltaTradingSEF;
		supportBilateralTrading = settings.supportBilateralTrading;
	}

	/** @param reasons gets each reason the order is refused for, separated by "; " */
	public boolean isValidOrder(OptionOrder order, StringBuilder reasons) {
		// Text already in the builder before this call is kept apart: only what is appended after
		// start decides the result and whether a "; " separator is needed.
		int start = reasons.length();
		for (String ccy : new String[] { order.getCcy1(), order.getCcy2() })
			if (ccySvc.getCurrency(ccy) == null)
				fail(reasons, start, "Unknown currency " + ccy);
		CurrencyPair pair = pairSvc.getCurrencyPair(order.getCcy1(), order.getCcy2());
		if (pair == null)
			fail(reasons, start, "Unknown currency pair " + order.getCcyPair());
		DiscreteDate tradeDate = order.getPricingParams().getTradeDate();
		if (type == ValidationType.COMPLETED_DEAL && !tradeDate.isValid())
			fail(reasons, start, "A completed deal needs its trade date");
		// This compares counts only, so an order with no trades at all also fails here.
		if (order.getTrades().size() == order.numberOfHedges())
			fail(reasons, start, "The order has no option leg");
		// Every trade is checked even after a failure, so one call reports all the problems. Only
		// OptionTrade instances get the leg checks.
		for (BaseTrade trade : order.getTrades()) {
			if (!isPositive(trade.getNotionalAmount()))
				fail(reasons, start, "The notional of " + trade.getCcy1() + trade.getCcy2() + " must be positive");
			if (trade instanceof OptionTrade)
				checkLeg((OptionTrade) trade, pair, tradeDate, reasons, start);
			checkAllocations(order, trade, reasons, start);
		}
		if (type == ValidationType.EXECUTION)
			checkSupported(order, reasons, start);
		return reasons.length() == start;
	}

	private void checkLeg(OptionTrade leg, CurrencyPair pair, DiscreteDate tradeDate, StringBuilder reasons, int start) {
		if (leg.getStrikeType() == OptionStrikeType.VALUE && !isPositive(leg.getRate()))
			fail(reasons, start, "The strike must be positive");
		// Without an expiry, the date-order and business-day checks below cannot run, so the leg
		// stops here once the reason is recorded.
		if (!leg.getExpiry().isValid()) {
			fail(reasons, start, "A leg needs its expiry date");
			return;
		}
		if (type == ValidationType.COMPLETED_DEAL && !leg.getDelivery().isValid())
			fail(reasons, start, "A completed deal needs each leg's delivery date");
		// Each ordering check is skipped when its earlier date is invalid. A missing trade date or
		// delivery date is therefore reported only by the COMPLETED_DEAL checks.
		if (tradeDate.isValid() && leg.getExpiry().compareTo(tradeDate) < 0)
			fail(reasons, start, "The expiry " + leg.getExpiry() + " is before the trade date " + tradeDate);
		if (leg.getDelivery().isValid() && leg.getDelivery().compareTo(leg.getExpiry()) < 0)
			fail(reasons, start, "The delivery " + leg.getDelivery() + " is before the expiry " + leg.getExpiry());
		// With an unknown pair the calendar checks are skipped, because the unknown pair is
		// already a reason.
		if (pair != null && !pair.isBusinessDay(leg.getExpiry()))
			fail(reasons, start, "The expiry " + leg.getExpiry() + " is no business day of " + pair);
		if (pair != null && leg.getDelivery().isValid() && !pair.isBusinessDay(leg.getDelivery()))
			fail(reasons, start, "The delivery " + leg.getDelivery() + " is no business day of " + pair);
	}

	private static void checkAllocations(OptionOrder order, BaseTrade trade, StringBuilder reasons, int start) {
		FXAPrice sum = new FXAPrice();
		boolean amounts = false;
		for (BaseTrade.Allocation a : trade.getAllocations()) {
			// The UsersAccounts key is the user and the account joined with ":".
			if (Strings.isNullOrEmpty(a.getAccount()))
				fail(reasons, start, "An allocation has no account");
			else if (UsersAccounts.instance().get(order.getUser() + ":" + a.getAccount()) == null)
				fail(reasons, start, "User " + order.getUser() + " may not trade for account " + a.getAccount());
			amounts |= a.getAmount() != null;
			sum = a.getAmount() == null ? sum : sum.add(a.getAmount());
		}
		// The total is checked only when at least one allocation has an amount. Allocations that
		// all leave the amount empty pass, while a mix of given and empty amounts must reach the
		// notional with the given amounts alone.
		if (amounts && (trade.getNotionalAmount() == null || sum.compareTo(trade.getNotionalAmount()) != 0))
			fail(reasons, start, "The allocations add up to " + sum + ", not the notional " + trade.getNotionalAmount());
	}

	private void checkSupported(OptionOrder order, StringBuilder reasons, int start) {
		boolean hedged = order.getHedgeType() != null && order.getHedgeType() != OptionHedgeType.NONE;
		boolean sef = order.getSefVenue() != null && order.getSefVenue().isSEF();
		if (hedged && !supportDeltaTrading)
			fail(reasons, start, "Delta hedged orders are not supported");
		if (hedged && sef && !supportDeltaTradingSEF)
			fail(reasons, start, "Delta hedged orders on a SEF are not supported");
		// The SEF and switch tests sit in the loop condition, so off a SEF, or with exotics
		// allowed, no structure is looked at. One reason is appended for each exotic structure.
		for (int s = 0; sef && !supportExoticsSEF && s < order.numberOfStructures(); s++)
			if (order.getStructure(s).getSubStrategy() != null && order.getStructure(s).getSubStrategy() != OptionSubStrategy.VANILLA)
				fail(reasons, start, "Exotic options on a SEF are not supported");
		if (sef && !supportPreciousMetalsSEF && (PRECIOUS_METALS.contains(order.getCcy1()) || PRECIOUS_METALS.contains(order.getCcy2())))
			fail(reasons, start, "Precious metals on a SEF are not supported");
		if (supportLimitChecking && !hasLimitSet(order.getUser()))
			fail(reasons, start, "User " + order.getUser() + " has no credit limit set");
		// Only a request to exactly one maker counts as bilateral; orders with no makers or with
		// several makers pass.
		if (!supportBilateralTrading && order.getMakers().size() == 1)
			fail(reasons, start, "Requests to one maker only are not supported");
		// Valid prices are required only when the hedge sides depend on pricing.
		if (CalculatedDeltaHedgeSideValidationRule.needToPriceOrderFirst(order) && !order.isValidPrices())
			fail(reasons, start, "The delta hedge could not be priced");
	}

	/**
	 * Any LimitSetsUsers key ending in ":" plus the user matches, whatever comes before the colon;
	 * a null user is matched as ":null".
	 */
	private static boolean hasLimitSet(String user) {
		for (RefDataObj row : LimitSetsUsers.instance().getAll())
			if (row.key().endsWith(":" + user))
				return true;
		return false;
	}

	private static boolean isPositive(FXAPrice amount) {
		return amount != null && amount.isPositive();
	}

	/**
	 * The separator goes before every reason except the first one appended since start.
	 */
	private static void fail(StringBuilder reasons, int start, String reason) {
		reasons.append(reasons.length() > start ? "; " : "").append(reason);
	}
}
