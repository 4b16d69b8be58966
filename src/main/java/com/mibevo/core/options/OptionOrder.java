package com.mibevo.core.options;

import com.mibevo.core.busutils.MakerEntityType;
import com.mibevo.core.busutils.TradeBookingType;
import com.mibevo.core.busutils.TradeSource;
import com.mibevo.core.sef.model.CTICode;
import com.mibevo.core.options.negotiation.NegotiationPayload;
import com.mibevo.core.sef.model.SEFVenue;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.regulatory.enums.RegVenue;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An option order (request, quote or trade) on one currency pair: its structures of option legs,
 * its hedge trades, who asks and who is asked, and its prices.
 */
public class OptionOrder implements NegotiationPayload {

	private String ccy1;
	private String ccy2;
	private String premiumCcy;
	private final List<OptionStructure> structures = new ArrayList<>();
	private final List<BaseTrade> hedges = new ArrayList<>();
	private final Set<String> makers = new LinkedHashSet<>();
	private final OrderPricingParams pricingParams = new OrderPricingParams();
	private boolean isCar;
	private long mibevoId;
	private long mibevoRequestId;
	private long persistentOrderId;
	private long rootOrderId;
	private long version;
	private String clientOrderId;
	private String offCoreId;
	private String senderSubId;
	private boolean oms;
	private String participantA;
	private String participantB;
	private String client;
	private String user;
	private String userMnemonic;
	private String makerFinancialEntityDef;
	private String providerLEI;
	private MakerEntityType makerEntityType;
	private MakerEntityType routedMakerEntityType;
	private String executingProvider;
	private String respondingProvider;
	private String respondingSource;
	private TradeSource source = TradeSource.CLIENT;
	private boolean requestDI;
	private ExecutionMethod executionMethod = ExecutionMethod.RFQ;
	private RegVenue venue;
	private SEFVenue sefVenue;
	private SEFVenue hedgeSefVenue;
	private int timeToLiveInSeconds;
	private String text;
	private OptionOrderStatus status = OptionOrderStatus.NEW;
	private OptionHedgeType hedgeType = OptionHedgeType.NONE;
	private boolean validPrices;
	private boolean midMktValid;
	private FXAPrice midMktValue;
	private String providerAskQuoteId;
	private String providerBidQuoteId;
	private TradeBookingType bookingType;
	private String usi;
	private CTICode takerCTICode;
	private CTICode makerCTICode;
	private String makerBranch;
	private OptionOrderSide orderSide = OptionOrderSide.ONE_WAY;
	private Date executedOnDate;

	public OptionOrder(String ccy1, String ccy2) {
		this.ccy1 = ccy1;
		this.ccy2 = ccy2;
	}

	public String getCcy1() {
		return ccy1;
	}

	public void setCcy1(String ccy1) {
		this.ccy1 = ccy1;
	}

	public String getCcy2() {
		return ccy2;
	}

	public void setCcy2(String ccy2) {
		this.ccy2 = ccy2;
	}

	/** ccy1 and ccy2 run together, EURUSD. */
	public String getCcyPair() {
		return ccy1 + ccy2;
	}

	/** The currency the premium is paid in; null when not named. */
	public String getPremiumCcy() {
		return premiumCcy;
	}

	public void setPremiumCcy(String premiumCcy) {
		this.premiumCcy = premiumCcy;
	}

	public int numberOfStructures() {
		return structures.size();
	}

	public OptionStructure getStructure(int i) {
		return structures.get(i);
	}

	/** Appends an empty structure. */
	public OptionStructure addStructure() {
		OptionStructure s = new OptionStructure();
		structures.add(s);
		return s;
	}

	public int numberOfHedges() {
		return hedges.size();
	}

	public BaseTrade getHedgeTrade(int i) {
		return hedges.get(i);
	}

	public void addHedgeTrade(BaseTrade hedge) {
		hedges.add(hedge);
	}

	/** The option legs of every structure, then the hedges. */
	public List<BaseTrade> getTrades() {
		List<BaseTrade> trades = new ArrayList<>();
		for (OptionStructure s : structures)
			for (int i = 0; i < s.size(); i++)
				trades.add(s.getOption(i));
		trades.addAll(hedges);
		return trades;
	}

	/** Never null; its trade date is invalid until set. */
	public OrderPricingParams getPricingParams() {
		return pricingParams;
	}

	/** The makers the order is for; the set itself, which callers may change. */
	public Set<String> getMakers() {
		return makers;
	}

	public void clearMakers() {
		makers.clear();
	}

	/** Adds a maker. */
	public void setMaker(String maker) {
		makers.add(maker);
	}

	/** Whether it is a CAR trade from PTA. */
	public boolean IsCar() {
		return isCar;
	}

	public void setIsCar(boolean isCar) {
		this.isCar = isCar;
	}

	/** The accounts that the option legs are allocated to. */
	public Set<String> getAccountsAsSet() {
		Set<String> accounts = new LinkedHashSet<>();
		for (OptionStructure s : structures)
			for (int i = 0; i < s.size(); i++)
				for (BaseTrade.Allocation a : s.getOption(i).getAllocations())
					if (a.getAccount() != null)
						accounts.add(a.getAccount());
		return accounts;
	}

	public Set<Contract> getContractsAsSet() {
		Set<Contract> contracts = new LinkedHashSet<>();
		for (OptionStructure s : structures)
			for (int i = 0; i < s.size(); i++)
				contracts.add(s.getOption(i).getContract());
		return contracts;
	}

	public Set<OptionStrategy> getStrategiesAsSet() {
		Set<OptionStrategy> strategies = new LinkedHashSet<>();
		for (OptionStructure s : structures)
			if (s.getStrategy() != null)
				strategies.add(s.getStrategy());
		return strategies;
	}

	/** The provider's quote id for the side; null for no side. */
	public String getProviderQuoteId(PriceSide side) {
		return side == PriceSide.ASK ? providerAskQuoteId : side == PriceSide.BID ? providerBidQuoteId : null;
	}

	public void copyPricesFrom(OptionOrder from, PriceSide side, boolean includeQuoteParams, boolean copyCalculatedAmounts) {
		copyPricesFrom(from, side, includeQuoteParams, copyCalculatedAmounts, false);
	}

	/**
	 * Copies the prices of each leg that both orders have, for one side or, with a null side, both.
	 * includeQuoteParams also copies the provider's quote ids and who responded;
	 * copyCalculatedAmounts the legs' strikes and notional amounts, as the provider solved them,
	 * and changeStrikeType their strike types with them.
	 */
	public void copyPricesFrom(OptionOrder from, PriceSide side, boolean includeQuoteParams, boolean copyCalculatedAmounts,
			boolean changeStrikeType) {
		for (int s = 0; s < Math.min(numberOfStructures(), from.numberOfStructures()); s++) {
			OptionStructure to = getStructure(s), source = from.getStructure(s);
			for (int i = 0; i < Math.min(to.size(), source.size()); i++) {
				to.getPricedTrade(i).copyPricesFrom(source.getPricedTrade(i), side);
				OptionTrade leg = to.getOption(i), fromLeg = source.getOption(i);
				if (copyCalculatedAmounts) {
					leg.setRate(fromLeg.getRate() == null ? null : fromLeg.getRate().clone());
					leg.setNotionalAmount(fromLeg.getNotionalAmount() == null ? null : fromLeg.getNotionalAmount().clone());
					if (changeStrikeType)
						leg.setStrikeType(fromLeg.getStrikeType());
				}
			}
		}
		if (includeQuoteParams) {
			if (side != PriceSide.BID)
				providerAskQuoteId = from.providerAskQuoteId;
			if (side != PriceSide.ASK)
				providerBidQuoteId = from.providerBidQuoteId;
			respondingProvider = from.respondingProvider;
			respondingSource = from.respondingSource;
		}
	}

	/**
	 * Merges a dealer's calculated details: the legs' prices on both sides and, unless only the
	 * premium was solved for, their strikes and notionals.
	 */
	public void updateTradeDetails(NegotiationPayload details, SolveForField calcDetailsType) {
		copyPricesFrom((OptionOrder) details, null, false, calcDetailsType != null && calcDetailsType != SolveForField.PREMIUM);
	}

	/** What was solved for: the details that a dealer calculates. */
	public SolveForField getCalcDetailsType() {
		return pricingParams.getGlobalSolveForField();
	}

	/**
	 * The counter-currency amounts of the order once details are merged into it: each leg's
	 * counter amount from its notional and strike, and on each side that has a price and no total
	 * premium, the premium from the price.
	 */
	public void calculateCounterAmounts(NegotiationPayload order, NegotiationPayload details) {
		OptionOrder to = (OptionOrder) order;
		for (int s = 0; s < to.numberOfStructures(); s++)
			for (int i = 0; i < to.getStructure(s).size(); i++) {
				PricedOptionTrade leg = to.getStructure(s).getPricedTrade(i);
				leg.getOption().setCounterAmount(leg.getOption().calculateCounterAmount());
				for (PriceSide side : PriceSide.values())
					leg.fillPriceOrPremium(side);
			}
	}

	/** The platform id of this version of the order */
	public long getMibevoId() {
		return mibevoId;
	}

	public void setMibevoId(long mibevoId) {
		this.mibevoId = mibevoId;
	}

	/** The id of the request (RFQ) it belongs to */
	public long getMibevoRequestId() {
		return mibevoRequestId;
	}

	public void setMibevoRequestId(long mibevoRequestId) {
		this.mibevoRequestId = mibevoRequestId;
	}

	/** The id of the persisted trade; 0 for none */
	public long getPersistentOrderId() {
		return persistentOrderId;
	}

	public void setPersistentOrderId(long persistentOrderId) {
		this.persistentOrderId = persistentOrderId;
	}

	public long getRootOrderId() {
		return rootOrderId;
	}

	public void setRootOrderId(long rootOrderId) {
		this.rootOrderId = rootOrderId;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getClientOrderId() {
		return clientOrderId;
	}

	public void setClientOrderId(String clientOrderId) {
		this.clientOrderId = clientOrderId;
	}

	/** The id the order has in the system outside the core it came from */
	public String getOffCoreId() {
		return offCoreId;
	}

	public void setOffCoreId(String offCoreId) {
		this.offCoreId = offCoreId;
	}

	public String getSenderSubId() {
		return senderSubId;
	}

	public void setSenderSubId(String senderSubId) {
		this.senderSubId = senderSubId;
	}

	public boolean isOMS() {
		return oms;
	}

	public void setOMS(boolean oms) {
		this.oms = oms;
	}

	/** The taker */
	public String getParticipantA() {
		return participantA;
	}

	public void setParticipantA(String participantA) {
		this.participantA = participantA;
	}

	/** The maker */
	public String getParticipantB() {
		return participantB;
	}

	public void setParticipantB(String participantB) {
		this.participantB = participantB;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserMnemonic() {
		return userMnemonic;
	}

	public void setUserMnemonic(String userMnemonic) {
		this.userMnemonic = userMnemonic;
	}

	public String getMakerFinancialEntityDef() {
		return makerFinancialEntityDef;
	}

	public void setMakerFinancialEntityDef(String makerFinancialEntityDef) {
		this.makerFinancialEntityDef = makerFinancialEntityDef;
	}

	public String getProviderLEI() {
		return providerLEI;
	}

	public void setProviderLEI(String providerLEI) {
		this.providerLEI = providerLEI;
	}

	/** What the makers name */
	public MakerEntityType getMakerEntityType() {
		return makerEntityType;
	}

	public void setMakerEntityType(MakerEntityType makerEntityType) {
		this.makerEntityType = makerEntityType;
	}

	public MakerEntityType getRoutedMakerEntityType() {
		return routedMakerEntityType;
	}

	public void setRoutedMakerEntityType(MakerEntityType routedMakerEntityType) {
		this.routedMakerEntityType = routedMakerEntityType;
	}

	public String getExecutingProvider() {
		return executingProvider;
	}

	public void setExecutingProvider(String executingProvider) {
		this.executingProvider = executingProvider;
	}

	/** The executing provider, taken over by the order, and its branch as the maker branch. */
	public void setExecutingProviderAndUpdateBranches(String executingProvider) {
		this.executingProvider = executingProvider;
		OptionProviderBranchModifier.doApply(this, executingProvider);
	}

	public String getRespondingProvider() {
		return respondingProvider;
	}

	public void setRespondingProvider(String respondingProvider) {
		this.respondingProvider = respondingProvider;
	}

	public String getRespondingSource() {
		return respondingSource;
	}

	public void setRespondingSource(String respondingSource) {
		this.respondingSource = respondingSource;
	}

	public TradeSource getSource() {
		return source;
	}

	public void setSource(TradeSource source) {
		this.source = source;
	}

	/** A request for a dealer intervention */
	public boolean isRequestDI() {
		return requestDI;
	}

	public void setRequestDI(boolean requestDI) {
		this.requestDI = requestDI;
	}

	public ExecutionMethod getExecutionMethod() {
		return executionMethod;
	}

	public void setExecutionMethod(ExecutionMethod executionMethod) {
		this.executionMethod = executionMethod;
	}

	public RegVenue getVenue() {
		return venue;
	}

	public void setVenue(RegVenue venue) {
		this.venue = venue;
	}

	public SEFVenue getSefVenue() {
		return sefVenue;
	}

	public void setSefVenue(SEFVenue sefVenue) {
		this.sefVenue = sefVenue;
	}

	public SEFVenue getHedgeSefVenue() {
		return hedgeSefVenue;
	}

	public void setHedgeSefVenue(SEFVenue hedgeSefVenue) {
		this.hedgeSefVenue = hedgeSefVenue;
	}

	public int getTimeToLiveInSeconds() {
		return timeToLiveInSeconds;
	}

	public void setTimeToLiveInSeconds(int timeToLiveInSeconds) {
		this.timeToLiveInSeconds = timeToLiveInSeconds;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public OptionOrderStatus getStatus() {
		return status;
	}

	public void setStatus(OptionOrderStatus status) {
		this.status = status;
	}

	public OptionHedgeType getHedgeType() {
		return hedgeType;
	}

	public void setHedgeType(OptionHedgeType hedgeType) {
		this.hedgeType = hedgeType;
	}

	public boolean isValidPrices() {
		return validPrices;
	}

	public void setValidPrices(boolean validPrices) {
		this.validPrices = validPrices;
	}

	public boolean isMidMktValid() {
		return midMktValid;
	}

	public void setMidMktValid(boolean midMktValid) {
		this.midMktValid = midMktValid;
	}

	public FXAPrice getMidMktValue() {
		return midMktValue;
	}

	public void setMidMktValue(FXAPrice midMktValue) {
		this.midMktValue = midMktValue;
	}

	public String getProviderAskQuoteId() {
		return providerAskQuoteId;
	}

	public void setProviderAskQuoteId(String providerAskQuoteId) {
		this.providerAskQuoteId = providerAskQuoteId;
	}

	public String getProviderBidQuoteId() {
		return providerBidQuoteId;
	}

	public void setProviderBidQuoteId(String providerBidQuoteId) {
		this.providerBidQuoteId = providerBidQuoteId;
	}

	/** STANDARD, or BLOCK when a leg is split over accounts; null until known. */
	public TradeBookingType getBookingType() {
		return bookingType;
	}

	public void setBookingType(TradeBookingType bookingType) {
		this.bookingType = bookingType;
	}

	/** The unique swap identifier of the trade. */
	public String getUSI() {
		return usi;
	}

	public void setUSI(String usi) {
		this.usi = usi;
	}

	/** The customer type indicators of the taker and the maker, for SEF reporting. */
	public CTICode getTakerCTICode() {
		return takerCTICode;
	}

	public void setTakerCTICode(CTICode takerCTICode) {
		this.takerCTICode = takerCTICode;
	}

	public CTICode getMakerCTICode() {
		return makerCTICode;
	}

	public void setMakerCTICode(CTICode makerCTICode) {
		this.makerCTICode = makerCTICode;
	}

	/** The maker's branch that books the trade. */
	public String getMakerBranch() {
		return makerBranch;
	}

	public void setMakerBranch(String makerBranch) {
		this.makerBranch = makerBranch;
	}

	public OptionOrderSide getOrderSide() {
		return orderSide;
	}

	public void setOrderSide(OptionOrderSide orderSide) {
		this.orderSide = orderSide;
	}

	public Date getExecutedOnDate() {
		return executedOnDate;
	}

	public void setExecutedOnDate(Date executedOnDate) {
		this.executedOnDate = executedOnDate;
	}

	@Override
	public String toString() {
		return "OptionOrder " + getCcyPair() + " mibevoId=" + mibevoId + " requestId=" + mibevoRequestId
				+ " persistentOrderId=" + persistentOrderId + " status=" + status + " client=" + client + " user="
				+ user + " participantA=" + participantA + " participantB=" + participantB + " makers=" + makers
				+ " method=" + executionMethod + " " + pricingParams + " structures=" + structures + " hedges=" + hedges;
	}
}
