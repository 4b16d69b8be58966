/*
 * Holds the order-level data that every order kind shares, and the logic that works across an
 * order's legs. Subclasses supply clone and buildMessage. The copy constructor deep-copies legs
 * and extra fields but shares every other reference, including FXAPrice values. The order state
 * moves through checkAndSetState, which records lastState so that a pending modify or cancel can
 * be rolled back by revertStateForModify or revertStateForCancel. Netting across legs in
 * getOrderLevelData gives the order side and amounts, which the fixing tolerance checks combine
 * with the first leg's direction. cleanUp and reset empty an instance for reuse but keep its ids
 * and state.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.busutils.TradeBookingType;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.oms2.annotations.FinancialAnnotation;
import com.mibevo.core.oms2.calcs.CoreOrderCalculator;
import com.mibevo.core.oms2.states.OrderState;
import com.mibevo.core.oms2.states.PTAState;
import com.mibevo.core.oms2.states.TradeAmendStatus;
import com.mibevo.core.oms2.types.BaseOrderType;
import com.mibevo.core.oms2.types.DealType;
import com.mibevo.core.oms2.types.ExecMethod;
import com.mibevo.core.oms2.types.OrderType;
import com.mibevo.core.oms2.types.SecurityType;
import com.mibevo.core.oms2.types.Side;
import com.mibevo.core.oms2.types.Tif;
import com.mibevo.core.oms2.types.TradeType;
import com.mibevo.core.options.iqRates.CCYPair;
import com.mibevo.core.options.negotiation.PostTradeLifecycleType;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.LongArray;
import com.mibevo.core.util.PreConditions;
import com.mibevo.core.util.Strings;
import com.mibevo.core.util.ToStringBuilder;
import com.mibevo.regulatory.enums.MTFTradeCapacity;
import com.mibevo.regulatory.enums.RegVenue;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract base for the concrete order kinds. Each subclass must provide a deep clone and the wire
 * encoding in buildMessage. It can also override getRestingOrder and getRFQOrder, which throw at
 * this level.
 */
public abstract class BaseOrder {
    /**
     * Set once in the constructor and never reassigned. equals compares it by reference, and the
     * copy constructor passes it on unchanged.
     */
    protected final BaseOrderType baseOrderType;    
    /**
     * isNew treats zero or below as "no id assigned yet". addLeg stamps the current value onto
     * each leg it adds as that leg's order id.
     */
    protected long coreId;
    protected long gtmsId;
    protected String rptGtmsId;
    protected long ticketId;
    /**
     * Starts at zero. amendSeq and amendStatus both take part in equals and hashCode, so changing
     * either one changes the order's hash.
     */
    protected int amendSeq = 0;
    protected TradeAmendStatus amendStatus=TradeAmendStatus.NONE;
    protected boolean isActive = true;
    protected String clOrdID;
    protected String mibevoReportingId;
    protected String secondaryClOrderID;
    /**
     * Current lifecycle state, starting at READY. checkAndSetState and forceSetState both copy the
     * old value into lastState before overwriting it, and the revert methods rely on that copy.
     */
    protected OrderState state = OrderState.READY;
    /**
     * Post-trade state, kept apart from the main state. NOSTATE means unset, and printOrder leaves
     * it out of the summary line in that case.
     */
    protected PTAState ptaState = PTAState.NOSTATE;
    protected long createdTime;
    protected long updatedTime;
    protected String modifiedBy;
    protected long tradeDate;
    protected long spotDate;
    protected String customer;
    protected String user;
    protected String provider;
    protected String dealRemarks;
    protected long expireTime;    
    protected SecurityType securityType;
    protected ExecMethod execMethod;
    protected OrderType orderType;
    protected DealType dealType;
    protected TradeBookingType bookingType;
    protected boolean waitingForBooking = false;
    protected String paused;
    protected Tif tif;
    /**
     * Defaults to true. When it is false, buildExtraFieldsMessage writes the incomplete flag and
     * sets it back to true, so the flag goes out on only one encoded message.
     */
    protected boolean isComplete = true;
    protected boolean isSEF = false;
    protected String respRemarks;
    protected String destination;
    protected boolean isDeliverable = false;
    protected boolean isOnShoreMarket = false;
    /**
     * Ordered list of legs. Position matters: getLeg, getLegIdByIndex and getIndexByLeg all work
     * by index, and the fixing checks read the first leg. It is a LinkedList, so each index lookup
     * walks the list.
     */
    protected List<Leg> legs = new LinkedList<>();
    /**
     * Stays null until the first setExtraField call creates it. Readers such as getExtraField and
     * getNumExtraFields treat null as "no extra fields".
     */
    protected ExtraFields extraFields = null;
    /**
     * The state to return to when a pending modify or cancel is reverted. NOSTATE means nothing is
     * saved, and both revert methods reset it to NOSTATE after restoring.
     */
    protected OrderState lastState = OrderState.NOSTATE;
    
    private String providerGroupFullName;
    private String providerUserId;
    private String ptaSubBank;
    private long dealDate;
    private String baseCCY;
    private String termsCCY;
    private String diffCcy = null;
    private FXAPrice diffContra = null;
    private String sourceClient = null;
    private boolean isCar = false;
   
        
    private String fixingId;
    private String fixingSeriesId;
    private String fixingSeries;
    private String fixingSeriesMnemonic;
    private String fixingTimeZoneCode;
    private String fixingTimeZone;
    private String fixingDateLocal;
    private String fixingTimeLocal;
    private String fixingDateGMT;
    private String fixingTimeGMT;
    private String makerFixingKey;
    private boolean isExecOnSpot = false;
    private FXAPrice fixingQuoteSpotRate;
    private FXAPrice fixingQuoteFwdPoints;
    private FXAPrice fixingQuoteAllInRate;
    private FXAPrice fixingQuoteMidRate;
    private FXAPrice fixingQuoteMidPoints;
    
    private FXAPrice fixingToleranceSpread;
    private FXAPrice fixingToleranceExecPriceDif;
    private FXAPrice fixingToleranceHigh;
    private FXAPrice fixingToleranceLow;
    private FXAPrice fixingTolerancePct;
    private boolean fixingExceedsTolerance = false;   
    /**
     * Boxed so that null can mean unset. The copy constructor copies it, but cleanUp leaves it
     * alone and it is not part of equals or hashCode.
     */
    private Long effectiveTimestamp;
  
    /**
     * Public and writable directly; the class has no accessor for it. It takes part in equals and
     * hashCode, so writing it changes the order's hash.
     */
    public TradeType tradeType;
    
    /**
     * Scratch buffer owned by this instance and returned by getLegIDs. It is transient, so it is
     * not part of serialized state. Every getLegIDs call clears and refills this same object.
     */
    private final transient LongArray reusable = new LongArray();
   
    private String externalOrderID; 
    private String internalOrderID;
    private PostTradeLifecycleType ptaCarType;
    private String ptaCarUser;
    private long ptaCarTime;
    private String ptaCarProviderUser;
    
    private String ptaCarAssembleUser;
    private String ptaCarApproveUser;
    
    private String ptaCarRemarks;

    /**
     * The FinancialAnnotation marks on this field and the fields below are read by code outside
     * this class; nothing in this class looks at them.
     */
    @FinancialAnnotation(isFinancial=true,isApprovalRequired=true)
    private RegVenue venue;
   
    /**
     * Boxed so the flag can be unset. hashCode adds 0 for null and the usual Boolean hash values
     * for true or false. equals treats two nulls as equal.
     */
    @FinancialAnnotation(isFinancial=true,isApprovalRequired=true)
    private Boolean nonPriceFormingTrade;
   
    @FinancialAnnotation(isFinancial=true,isApprovalRequired=true)
    private MTFTradeCapacity takerMTFTradeCapacity;
    private MTFTradeCapacity makerMTFTradeCapacity;
    private Boolean secFinTrans;
    
    private long submitTime;
    /**
     * pbAccount and the Lei fields down to provBranchLei are copied by the copy constructor and
     * compared in equals, while cleanUp leaves them set.
     */
    private String pbAccount;
    private String pbAcctLei;
    private String pbLei;
    private String acctLei;
    private String provBranchLei;
    /**
     * Defaults to false, and cleanUp returns it to false along with isAutoCar.
     */
    private boolean isPTAMode = false;
    private boolean isAutoCar = false;
    private String amendType = null;
    /**
     * Copied by the copy constructor but left out of cleanUp, equals and hashCode.
     */
    private RegVenue firstStageVenue;
    private String notionalIncrDecr = null;
    
    @FinancialAnnotation(isRegulatory=true)
    private String customerLei;
    @FinancialAnnotation(isRegulatory=true)
    private String providerLei;
    
    /**
     * Copied by the copy constructor but not cleared by cleanUp, and not compared in equals.
     */
    private String excludeDest = null;
    
    @FinancialAnnotation(isRegulatory=true)
    private String custEWFPIIRefID;
    @FinancialAnnotation(isRegulatory=true)
    private String custEWFThirdPartyRef;
    @FinancialAnnotation(isRegulatory=true)
    private String custEWFThirdPartyRefSrc;
    @FinancialAnnotation(isRegulatory=true)
    private String provEWFPIIRefID;
    @FinancialAnnotation(isRegulatory=true)
    private String provEWFThirdPartyRef;
    @FinancialAnnotation(isRegulatory=true)
    private String provEWFThirdPartyRefSrc;
    @FinancialAnnotation(isRegulatory=true)
    private String provIDMPIIRefID;
    @FinancialAnnotation(isRegulatory=true)
    private String provIDMThirdPartyRef;
    @FinancialAnnotation(isRegulatory=true)
    private String provIDMThirdPartyRefSrc;
    @FinancialAnnotation(isRegulatory=true)
    private String provIDMDisplayName;
    private String custIDMPIIRefID;
    @FinancialAnnotation(isRegulatory=true)
    private String custIDMThirdPartyRef;
    @FinancialAnnotation(isRegulatory=true)
    private String custIDMThirdPartyRefSrc;
    @FinancialAnnotation(isRegulatory=true)
    private String custIDMDisplayName;
    
    
    /**
     * Creates an order of the given kind with coreId left at zero. isNew therefore reports true
     * until setCoreId is called with a positive id.
     */
    public BaseOrder(final BaseOrderType orderType)
    {
        this.baseOrderType = orderType;
    }

    /**
     * Creates an order of the given kind with a known id. A positive id makes isNew false and is
     * the id addLeg stamps onto legs.
     */
    public BaseOrder(final long id, final BaseOrderType orderType)
    {
        this(orderType);
        this.coreId = id;
    }

    /**
     * Copy constructor for subclass clones. Legs are cloned one by one, and extraFields gets its
     * own ExtraFields copy, so adding, removing or editing legs or extra fields on the copy does
     * not reach the source. Every other field is copied by assignment. FXAPrice values such as
     * diffContra, the fixing quotes and the tolerances are therefore the same objects in both
     * orders. The reusable buffer is not shared, because each instance creates its own.
     */
    public BaseOrder(final BaseOrder that)
    {
        // Chaining through the id constructor sets baseOrderType and coreId before any other field
        // is copied.
        this(that.coreId, that.baseOrderType);

        this.gtmsId = that.gtmsId;
        this.rptGtmsId = that.rptGtmsId;
        this.ticketId = that.ticketId;
        this.amendSeq = that.amendSeq;
        this.amendStatus = that.amendStatus;
        this.isActive = that.isActive;
        this.clOrdID = that.clOrdID;
        this.mibevoReportingId = that.mibevoReportingId;
        this.secondaryClOrderID = that.secondaryClOrderID;
        this.state = that.state;
        this.lastState = that.lastState;
        this.createdTime = that.createdTime;
        this.updatedTime = that.updatedTime;
        this.modifiedBy = that.modifiedBy;
        this.tradeDate = that.tradeDate;
        this.customer = that.customer;
        this.user = that.user;
        this.provider = that.provider;
        this.dealRemarks = that.dealRemarks;
        this.expireTime = that.expireTime;
        this.dealDate = that.dealDate;
        this.spotDate = that.spotDate;
        
        this.externalOrderID = that.externalOrderID;
        this.internalOrderID = that.internalOrderID;


        this.securityType = that.securityType;
        this.execMethod = that.execMethod;
        this.orderType = that.orderType;
        this.dealType = that.dealType;
        this.bookingType = that.bookingType;
        this.waitingForBooking = that.waitingForBooking;
        this.paused = that.paused;
        this.tif = that.tif;
        this.isComplete = that.isComplete;    
        this.isSEF = that.isSEF;   
        this.respRemarks = that.respRemarks;
        this.destination = that.destination;   
        this.isDeliverable = that.isDeliverable;    
        this.isOnShoreMarket = that.isOnShoreMarket;
        this.ptaState = that.ptaState; 
        this.firstStageVenue = that.firstStageVenue;
        this.customerLei = that.customerLei;
        this.providerLei= that.providerLei;
        // Each leg is cloned rather than shared, so the copy holds distinct Leg objects in the
        // same order as the source.
        legs.clear();
        for(final Leg leg: that.legs)
        {
            legs.add(leg.clone());
        }
        
        // A null source leaves extraFields null on the copy, which keeps the lazy creation in
        // setExtraField working the same way on the copy.
        if (that.extraFields != null){
          extraFields = new ExtraFields(that.extraFields);
        }
        
        this.providerGroupFullName = that.providerGroupFullName;
        this.providerUserId = that.providerUserId;
        this.ptaSubBank = that.ptaSubBank;
        this.baseCCY = that.baseCCY;
        this.termsCCY = that.termsCCY;
        this.diffCcy = that.diffCcy;
        // diffContra is the same FXAPrice object as in the source, so changing it in place through
        // either order affects both.
        this.diffContra = that.diffContra;
        
  
        this.fixingId = that.fixingId;
        this.fixingSeriesId = that.fixingSeriesId;
        this.fixingSeries = that.fixingSeries;
        this.fixingSeriesMnemonic = that.fixingSeriesMnemonic; 
        this.fixingTimeZoneCode = that.fixingTimeZoneCode;
        this.fixingTimeZone = that.fixingTimeZone;
        this.fixingDateLocal = that.fixingDateLocal;
        this.fixingTimeLocal = that.fixingTimeLocal;
        this.fixingDateGMT = that.fixingDateGMT;
        this.fixingTimeGMT = that.fixingTimeGMT;    
        this.makerFixingKey = that.makerFixingKey;        
        this.isExecOnSpot = that.isExecOnSpot;
        // These FXAPrice references are shared with the source, not cloned. Code that changes a
        // quote in place should clone it first, as calculateFixingToleranceSpreadDeviation does.
        this.fixingQuoteAllInRate = that.fixingQuoteAllInRate;
        this.fixingQuoteFwdPoints = that.fixingQuoteFwdPoints;
        this.fixingQuoteSpotRate = that.fixingQuoteSpotRate;
        this.fixingQuoteMidRate = that.fixingQuoteMidRate;
        this.fixingQuoteMidPoints = that.fixingQuoteMidPoints;
        this.fixingToleranceSpread = that.fixingToleranceSpread;
        this.fixingToleranceHigh = that.fixingToleranceHigh;
        this.fixingToleranceLow = that.fixingToleranceLow;
        this.fixingExceedsTolerance = that.fixingExceedsTolerance;
        this.fixingTolerancePct = that.fixingTolerancePct;
        this.fixingToleranceExecPriceDif = that.fixingToleranceExecPriceDif;
        
        this.sourceClient = that.sourceClient;
        this.isCar = that.isCar;
        this.ptaCarType = that.ptaCarType;
        this.ptaCarUser = that.ptaCarUser;
        this.ptaCarTime = that.ptaCarTime;
        this.ptaCarProviderUser = that.ptaCarProviderUser;
        
        this.ptaCarAssembleUser = that.ptaCarAssembleUser;
        this.ptaCarApproveUser = that.ptaCarApproveUser;
        this.submitTime  = that.submitTime;
        
        this.ptaCarRemarks = that.ptaCarRemarks;
        
        this.venue = that.venue;
        this.nonPriceFormingTrade = that.nonPriceFormingTrade;
        
        this.takerMTFTradeCapacity = that.takerMTFTradeCapacity;
        this.makerMTFTradeCapacity = that.makerMTFTradeCapacity;
        
        this.secFinTrans = that.secFinTrans;
        
        this.submitTime = that.submitTime;
        this.isPTAMode = that.isPTAMode;
        this.isAutoCar = that.isAutoCar;
        this.amendType = that.amendType;
        
        this.notionalIncrDecr = that.notionalIncrDecr;
        
        this.custEWFPIIRefID = that.custEWFPIIRefID;
        this.custEWFThirdPartyRef = that.custEWFThirdPartyRef;
        this.custEWFThirdPartyRefSrc = that.custEWFThirdPartyRefSrc;
        this.provEWFPIIRefID = that.provEWFPIIRefID;
        this.provEWFThirdPartyRef = that.provEWFThirdPartyRef;
        this.provEWFThirdPartyRefSrc = that.provEWFThirdPartyRefSrc;
        this.provIDMPIIRefID = that.provIDMPIIRefID;
        this.provIDMThirdPartyRef = that.provIDMThirdPartyRef;
        this.provIDMThirdPartyRefSrc = that.provIDMThirdPartyRefSrc;
        this.provIDMDisplayName = that.provIDMDisplayName;
        this.custIDMDisplayName = that.custIDMDisplayName;
        this.custIDMPIIRefID = that.custIDMPIIRefID;
        this.custIDMThirdPartyRef = that.custIDMThirdPartyRef;
        this.custIDMThirdPartyRefSrc = that.custIDMThirdPartyRefSrc;
        this.tradeType = that.tradeType;
        this.pbAccount = that.pbAccount;
        this.pbAcctLei = that.pbAcctLei;
        this.pbLei = that.pbLei;
        this.acctLei = that.acctLei;
        this.provBranchLei = that.provBranchLei;
        this.effectiveTimestamp = that.effectiveTimestamp;
        this.excludeDest = that.excludeDest;
    }

    public BaseOrderType getBaseOrderType()
    {
        return baseOrderType;
    }

    /**
     * Subclasses return a full copy; building it through the copy constructor duplicates legs and
     * extra fields.
     */
    @Override
    public abstract BaseOrder clone();

    /**
     * Encodes the order into the builder for the given ticket and user. Both the encoding and the
     * meaning of the boolean result come from each subclass.
     */
    public abstract boolean buildMessage(final MessageBuilder builder, final Ticket ticket, final long userId);

    /**
     * The base class is neither kind. Both type-specific accessors throw IllegalStateException
     * naming the runtime class, so callers should check the order kind first.
     */
    public RestOrder getRestingOrder(){
        throw new IllegalStateException("This is not a Resting Order. Order type: " + getClass());
    }

    public RFQOrder getRFQOrder(){
        throw new IllegalStateException("This is not an RFQ Order. Order type: " + getClass());
    }

    public boolean isPTAMode() {
        return isPTAMode;
    }

    public void setPTAMode(final boolean PTAMode) {
        this.isPTAMode = PTAMode;
    }

    public boolean isAutoCarMode() {
        return isAutoCar;
    }

    public void setAutoCarMode(final boolean isAutoCar) {
        this.isAutoCar = isAutoCar;
    }
    public String getAmendType()
    {
        return amendType;
    }
    public void setAmendType(final String amendType) 
    {
        this.amendType = amendType;
    }
    public void setSpotDate(final long spotDate)
    {
        this.spotDate = spotDate;
    }

    public long getSpotDate()
    {
        return spotDate;
    }
    public void setGtmsId(final long gtmsId)
    {
        this.gtmsId = gtmsId;
    }

    public long getGtmsId()
    {
        return gtmsId;
    }
    public String getRptGtmsId()
    {
        return rptGtmsId;
    }

    public void setRptGtmsId(final String rptGtmsId)
    {
        this.rptGtmsId = rptGtmsId;
    }
    public int getAmendSeq() {
		return amendSeq;
	}

	public void setAmendSeq(final int amendSeq) {
		this.amendSeq = amendSeq;
	}

	public TradeAmendStatus getAmendStatus() {
		return amendStatus;
	}

	public void setAmendStatus(final TradeAmendStatus amendStatus) {
		this.amendStatus = amendStatus;
	}
    public boolean isActive()
    {
        return isActive;
    }

    public void setActive(final boolean isActive)
    {
        this.isActive = isActive;
    }

    /**
     * Final, so subclasses cannot override it. It changes only coreId; legs keep whatever order id
     * addLeg gave them.
     */
    public final void setCoreId(final long id)
    {
        this.coreId = id;
    }

    public long getCoreId()
    {
        return coreId;
    }

    /**
     * An order counts as new while coreId is zero or negative, which is the value the one-argument
     * constructor leaves.
     */
    public boolean isNew()
    {
        return this.coreId <= 0;
    }

    public void setClOrdID(final String clOrdID)
    {
        this.clOrdID = clOrdID;
    }

    public String getClOrdID()
    {
        return clOrdID;
    }
    public String getMibevoReportingId(){
        return mibevoReportingId;
    }

    public void setMibevoReportingId(final String mibevoReportingId){
        this.mibevoReportingId = mibevoReportingId;
    }

	public void setSecondaryClOrderID(final String secondaryClOrderID)
    {
        this.secondaryClOrderID = secondaryClOrderID;
    }

    public String getSecondaryClOrderID()
    {
        return secondaryClOrderID;
    }
    public String getNotionalIncrDecr() {
		return notionalIncrDecr;
	}

	public void setNotionalIncrDecr(final String notionalIncrDecr) {
		this.notionalIncrDecr = notionalIncrDecr;
	}

	/**
	 * Moves the order to st while keeping lastState usable for a later revert. Three cases are
	 * special: MODIFYING while already MODIFYING fails the PreConditions check, a repeated
	 * CANCELING is ignored, and a MODIFYING request during CANCELING is dropped. Example: from
	 * READY, MODIFYING saves lastState READY. A following CANCELING keeps lastState at READY, and
	 * revertStateForCancel then restores READY.
	 */
	public final void checkAndSetState(final OrderState st)
    {
        // Overlapping modifies are not allowed: the guard rejects a MODIFYING request while the
        // order is already MODIFYING.
        PreConditions.checkState(!(state == OrderState.MODIFYING && st == OrderState.MODIFYING));
        // A repeated cancel returns early. Otherwise lastState would be overwritten with
        // CANCELING, and revertStateForCancel would then restore CANCELING.
        if ((state == OrderState.CANCELING) && (st == OrderState.CANCELING))
        {
            return;
        }

        switch (st)
        {
            case CANCELING:
                // When a cancel interrupts a pending modify, the state saved before the modify is
                // kept. Otherwise reverting the cancel would return to MODIFYING rather than to
                // the earlier state.
                if (state != OrderState.MODIFYING)
                {
                    lastState = state;
                }
                break;
            case MODIFYING:
                // A cancel in progress takes priority: the modify request leaves both state and
                // lastState unchanged.
                if (state == OrderState.CANCELING)
                {
                    return;
                }
                lastState = state;
                break;
            // Every other target records the current state as lastState before switching.
            default:
                lastState = state;
        }
        state = st;
    }

    /**
     * Sets the state with none of checkAndSetState's guards, but still saves the old state into
     * lastState. A forced move into MODIFYING or CANCELING can therefore be reverted like a normal
     * one.
     */
    public final void forceSetState(final OrderState state)
    {
        setLastState(this.getState());
        this.state = state;
    }

    /**
     * Overwrites the saved state directly. Changing it while a modify or cancel is pending changes
     * where the revert methods will return to.
     */
    public void setLastState(final OrderState state)
    {
        lastState = state;
    }

    /**
     * Undoes a pending modify by restoring lastState and resetting it to NOSTATE. It does nothing
     * unless the order is currently MODIFYING, so a second call has no effect.
     */
    public void revertStateForModify()
    {
        if (this.state != OrderState.MODIFYING)
        {
            return;
        }
        this.state = lastState;
        lastState = OrderState.NOSTATE;
    }

    /**
     * Same as revertStateForModify, but for a pending cancel. Outside CANCELING it leaves both
     * state and lastState untouched.
     */
    public void revertStateForCancel()
    {
        if (this.state != OrderState.CANCELING)
        {
            return;
        }
        this.state = lastState;
        lastState = OrderState.NOSTATE;
    }

    public OrderState getState()
    {
        return state;
    }

    public PTAState getPTAState() {
        return ptaState;
    }

    public void setPTAState(final PTAState theState) {
        ptaState = theState;
    }
    
    /**
     * Returns null for a negative index or one at or beyond the leg count. With two legs, indexes
     * 0 and 1 return legs and 2 returns null.
     */
    public Leg getLeg(final int legIndex)
    {
        final int maxLegId = legs.size() - 1;
        if((legIndex < 0) || (legIndex > maxLegId))
        {
            return null;
        }

        return legs.get(legIndex);
    }
    /**
     * Returns 0 for an index out of range. A leg whose own coreId is 0 gives the same value, so
     * the result alone cannot tell the two cases apart.
     */
    public long getLegIdByIndex(final int index){
        if (index >= 0 && index < legs.size()){
            return legs.get(index).getCoreId();
        }
        else{
            return 0;
        }
    }
    /**
     * Fills the shared reusable buffer with each leg's coreId in list order and returns that
     * buffer itself. The next call clears and refills the same object, so a caller that needs the
     * ids across another call must copy them first.
     */
    public LongArray getLegIDs() {
        reusable.clear();
        for (final Leg leg : legs){
            reusable.add(leg.getCoreId());
        }
        return reusable;
    }
    /**
     * Removes the first leg equal to the argument under Leg's equals and reports whether one was
     * found. The removed leg's order and ticket ids are left as they were.
     */
    public boolean removeLeg(final Leg leg){
        return legs.remove(leg);
    }

    /**
     * Passes the allocation index to the leg's own lookup once the leg index checks out. An
     * out-of-range leg index gives null.
     */
    public Allocation getAllocation(final int legIndex, final int allocationIndex)
    {
        final Leg leg = getLeg(legIndex);
        if(leg != null)
        {
            return leg.getAllocation(allocationIndex);
        }

        return null;
    }
    /**
     * Looks up an allocation on the given leg by its database id. Returns null when legIndex is
     * out of range or no allocation of the leg has the id.
     */
    public Allocation getAllocationByDBId(final int legIndex, final int allocationDBId){

        final Leg leg = this.getLeg(legIndex);
        if (leg != null){

            for (final Allocation alloc : leg.getAllocations()){
                if (alloc.getAllocDBId() == allocationDBId)
                    return alloc;
            }
        }

        return null;
    }

    public void setTradeDate(final long tradeDate)
    {
        this.tradeDate = tradeDate;
    }

    public long getTradeDate()
    {
        return tradeDate;
    }

    public void setUser(final String user)
    {
        this.user = user;
    }

    public String getUser()
    {
        return user;
    }

    public void setCustomer(final String customer)
    {
        this.customer = customer;
    }

    public String getCustomer()
    {
        return customer;
    }

    public void setProvider(final String provider)
    {
        this.provider = provider;
    }

    public String getProvider()
    {
        return provider;
    }

    public String getDealRemarks() {
        return dealRemarks;
    }

    public void setDealRemarks(final String remarks){
        this.dealRemarks = remarks;
    }

    public void setResponseRemarks(final String respRemarks){
        this.respRemarks = respRemarks;
    }

    public String getResponseRemarks(){
        return respRemarks;
    }

    public void setDestination(final String destination){
        this.destination = destination;
    }

    public String getDestination(){
        return destination;
    }

    public boolean isDeliverable(){
        return isDeliverable;
    }

    public void setIsDeliverable(final boolean isDeliverable){
        this.isDeliverable = isDeliverable;
    }

    public void setSecurityType(final SecurityType securityType)
    {
        this.securityType = securityType;
    }

    public SecurityType getSecurityType()
    {
        return securityType;
    }

    public void setOrderType(final OrderType orderType)
    {
        this.orderType = orderType;
    }

    public OrderType getOrderType()
    {
        return orderType;
    }

    public void setExecMethod(final ExecMethod execMethod)
    {
        this.execMethod = execMethod;
    }

    public ExecMethod getExecMethod()
    {
        return execMethod;
    }

    public void setDealType(final DealType dealType)
    {
        this.dealType = dealType;
    }

    public DealType getDealType()
    {
        return dealType;
    }

    public TradeBookingType getBookingType()
    {
        return bookingType;
    }

    public void setBookingType(final TradeBookingType bookingType)
    {
        this.bookingType = bookingType;
    }

    public boolean isOnShoreMarket()
    {
        return isOnShoreMarket;
    }

    public void setIsOnShoreMarket(final boolean isOnShoreMarket)
    {
        this.isOnShoreMarket = isOnShoreMarket;
    }

    public long getExpireTime()
    {
        return expireTime;
    }

    public void setExpireTime(final long expireTime)
    {
        this.expireTime = expireTime;
    }
    public String getSourceClient()
    {
        return sourceClient;
    }
    public void setSourceClient(final String sourceClient)
    {
        this.sourceClient = sourceClient;
    }
    /**
     * Reports 0 when extra fields have never been created.
     */
    public int getNumExtraFields()
    {
        return (extraFields != null ? extraFields.size() : 0);
    }

    public ExtraFields getExtraFields()
    {
        return extraFields;
    }

    /**
     * Ignores a null key. Otherwise it creates the ExtraFields holder on first use and stores the
     * value under the key; the value, null included, is passed through as given.
     */
    public void setExtraField(final String key, final Object value) {
      if (key == null) {
        return;
      }
      if (this.extraFields == null) {
        this.extraFields = new ExtraFields(true);
      }

      extraFields.setField(key, value);
    }

    /**
     * Same lazy creation as the two-argument form, but stores the value under both a udfName and a
     * key. Only a null key is rejected; udfName is passed on as given.
     */
    public void setExtraField(final String udfName, final String key, final Object value)
    {
        if (key == null) {
            return;
        }
        if (this.extraFields == null){
            this.extraFields = new ExtraFields(true);
        }

        this.extraFields.setField(udfName, key, value);
    }

    /**
     * Returns null for a null key or when no extra fields exist; otherwise it returns whatever
     * ExtraFields gives for the label key.
     */
    public Object getLabelField(final String key){
        if ((key != null) && (extraFields != null))
        {
            return extraFields.getLabelField(key);
        }
        return null;
    }

    /**
     * Removes the key if extra fields exist. The holder stays even when it becomes empty, so
     * getExtraFields keeps returning the same object.
     */
    public void unsetExtraField(final String key)
    {
        if(key == null)
        {
            return;
        }

        if(extraFields == null)
        {
            return;
        }
        extraFields.removeField(key);
    }

    /**
     * A null key or absent holder gives null rather than an error. containsExtraKey below gives
     * false in the same two cases.
     */
    public Object getExtraField(final String key)
    {
        if ((key != null) && (extraFields != null))
        {
            return extraFields.getField(key);
        }
        return null;
    }

    public boolean containsExtraKey(final String key)
    {
        if ((key != null) && (extraFields != null))
        {
            return extraFields.hasField(key);
        }
        return false;
    }

    /**
     * Also seeds updatedTime from createdTime while updatedTime is still 0. Example: on a fresh
     * order, setCreatedTime(1000) leaves both times at 1000. A later setCreatedTime(2000) moves
     * only createdTime, because updatedTime is no longer 0.
     */
    public void setCreatedTime(final long createdTime) {
    	
    	this.createdTime=createdTime;
        	if(this.updatedTime==0)
        		this.setUpdatedTime(this.createdTime);    	
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(final long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(final String theModifiedBy) {
        this.modifiedBy = theModifiedBy;
    }

    /**
     * Copies the ticket id to every current leg so that legs and order agree. Legs added later get
     * it from addLeg.
     */
    public void setTicketId(final long ticket)
    {
        this.ticketId = ticket;
        for(final Leg leg : legs)
        {
            leg.setTicketId(ticket);
        }
    }

    public long getTicketId()
    {
        return ticketId;
    }

    /**
     * Writes coreId and ticketId under fixed tags, then the incomplete flag when isComplete is
     * false, then the extra fields if any exist. The call has a side effect: the order is marked
     * complete as soon as the flag is written, so the flag goes out on only the first message
     * built after the order became incomplete.
     */
    public void buildExtraFieldsMessage(final MessageBuilder builder)
    {
        builder.put((short) 4222, getCoreId());
        builder.put((short) 4111, getTicketId());
        if (!isComplete()){
            setComplete(true);
            builder.put((short) 4495, true);
        }
        final ExtraFields v = getExtraFields();
        // With no extra fields, only the ids and the optional flag are written.
        if (v == null){
            return;
        }

        ExtraFields.buildMessage(v,builder);
    }

    public final boolean isAlgoOrder()
    {
        return this.orderType == OrderType.ALGO;
    }

    public boolean isWaitingForBooking() {
        return waitingForBooking;
    }

    public void setWaitingForBooking(final boolean waitingForBooking) {
        this.waitingForBooking = waitingForBooking;
    }

    public String getPaused()
    {
        return paused;
    }

    public void setPaused(final String paused)
    {
        this.paused = paused;
    }

    public boolean isComplete()
    {
        return isComplete;
    }

    public void setComplete(final boolean isComplete)
    {
        this.isComplete = isComplete;
    }

    /**
     * Runs cleanUp, then drops the ExtraFields holder entirely. Afterwards getExtraFields returns
     * null and the next setExtraField creates a fresh holder. Returns this so calls can be
     * chained.
     */
    public BaseOrder reset() 
    {
        cleanUp();
        extraFields = null;
        return this;
    }

    /**
     * Empties descriptive, currency, fixing, regulatory, venue and leg data so the instance can be
     * refilled, and turns off the PTA and auto-CAR mode flags. It leaves alone coreId, gtmsId,
     * rptGtmsId, ticketId, state, lastState, ptaState, the amend sequence and status, createdTime,
     * updatedTime and the type fields such as orderType and tif. It empties extraFields in place
     * instead of dropping it.
     */
    public void cleanUp() 
    {
        clOrdID = null;
        mibevoReportingId = null;
        secondaryClOrderID = null;
        customer = null;
        user = null;
        provider = null;
        dealRemarks = null;
        paused = null;
        respRemarks = null;
        modifiedBy = null;
        destination = null;
        tradeDate = 0;
        dealDate = 0;
        termsCCY = null;
        baseCCY = null;
        diffCcy = null;
        diffContra = null;
        fixingSeries = null;
        fixingSeriesMnemonic = null;
        fixingSeries = null;
        fixingTimeZoneCode = null;
        fixingTimeZone = null;
        fixingDateLocal = null;
        fixingTimeLocal = null;
        fixingDateGMT = null;
        fixingTimeGMT = null;
        makerFixingKey = null;
        isExecOnSpot = false;
        fixingQuoteAllInRate = null;
        fixingQuoteFwdPoints = null;
        fixingQuoteSpotRate = null;
        fixingQuoteMidRate = null;
        fixingQuoteMidPoints = null;
        fixingToleranceSpread = null;
        fixingToleranceExecPriceDif = null;
        fixingToleranceHigh = null;
        fixingToleranceLow = null;
        fixingTolerancePct = null;
        fixingExceedsTolerance = false;
        fixingSeriesId = null;
        fixingId = null;
        // Legs are removed from this order but are not cleared themselves, so any other holder of
        // those Leg objects still sees their data.
        legs.clear();
        // Clearing in place keeps the same ExtraFields object, so anyone holding it from
        // getExtraFields now sees it empty. reset is the variant that discards the holder.
        if (extraFields != null)
        {
            extraFields.clear();
        }
        
        providerGroupFullName = null;
        providerUserId = null;
        ptaSubBank = null;
        sourceClient = null;
        isCar = false;
        externalOrderID = null;
        internalOrderID = null;
        submitTime = 0;
        venue = null;
        nonPriceFormingTrade = null;
        //MTF fields
        takerMTFTradeCapacity = null;
        makerMTFTradeCapacity = null;
        secFinTrans = null;
        submitTime = 0;
        isPTAMode = false;
        isAutoCar = false;   
        amendType = null;
        notionalIncrDecr = null;
        custEWFPIIRefID = null;
        custEWFThirdPartyRef = null;
        custEWFThirdPartyRefSrc = null;
        provEWFPIIRefID = null;
        provEWFThirdPartyRef = null;
        provEWFThirdPartyRefSrc = null;
        provIDMPIIRefID = null;
        provIDMThirdPartyRef = null;
        provIDMThirdPartyRefSrc = null;
        provIDMDisplayName = null;
        custIDMPIIRefID = null;
        custIDMThirdPartyRef = null;
        custIDMThirdPartyRefSrc = null;
        custIDMDisplayName = null;
        customerLei = null;
        providerLei = null;
      
    }
    
   
    
    /**
     * Adds a leg and stamps it with this order's coreId and ticketId. A leg with a positive coreId
     * is skipped when a leg with the same coreId is already present. Legs with coreId 0 or below
     * are always appended, so several unsaved legs can sit side by side.
     */
    public void addLeg(final Leg leg)
    {
        if(leg.getCoreId() > 0)
        {
            for(final Leg existingLeg : legs)
            {
                if(existingLeg.getCoreId() == leg.getCoreId())
                {
                    // A duplicate is logged at debug level and dropped without touching the list
                    // or the leg.
                    Logger.debug("BaseOrder:addLeg Leg", leg.getOrderId(), "already exists on order", coreId);
                    return;
                }
            }
        }

        // On a new order coreId is still 0, so the leg's order id becomes 0 as well. setCoreId
        // does not update legs later.
        legs.add(leg);
        leg.setOrderId(this.getCoreId());
        leg.setTicketId(this.getTicketId());
    }

    /**
     * Prints a single summary line for the order, with fixed-width padding. The state appears as
     * its name padded to 10 characters, followed by its value character in parentheses.
     * Provider, tif, gtmsId and the PTA state appear only when they are set. The line ends with
     * CRLF.
     */
    public void printOrder(final StringBuilder sb)
    {

        sb.append(execMethod);
        sb.append(" ").append(this.getCoreId());
        sb.append(" ").append(this.getTicketId());
        sb.append(" ").append(String.format("%-10s", state)).append('(').append(state.getValue()).append(')');

        if (provider != null) {
            sb.append(" ").append(String.format("%-6s",provider));
        }

        // Order type and deal type are each padded to 7 characters and written with no leading
        // space, so they run straight on from the previous column.
        sb.append(String.format("%-7s", orderType));
        sb.append(String.format("%-7s", dealType));

        	if (tif != null) {
        		sb.append(" ").append(tif.getName());
        	}
        	// gtmsId is printed only when positive, so an unassigned 0 is left out.
        	if (gtmsId > 0) {
        		sb.append(" ").append(gtmsId);
        	}
        	
        	// The PTA state is shown only when it is set to something other than NOSTATE.
        	if (ptaState != null && ptaState != PTAState.NOSTATE) {
        		sb.append(" PTA:").append(ptaState);
            }
        sb.append(" ").append(user);
        sb.append("\r\n");
    }

    /**
     * Builds a multi-line dump of the order. Positive time fields are shown as Date values, and
     * zero or negative ones as the raw number; the deal date is the exception and always goes
     * through Date. Typed fields print their getName value, or null when unset. Each leg follows
     * on its own line, prefixed by its position, e.g. LEG(0) and LEG(1) for a two-leg order.
     */
    @Override
    public String toString()
    {
        final ToStringBuilder sb = new ToStringBuilder();
        sb.appendNameAndValue("Type", baseOrderType);
        sb.appendNameAndValue("ID", coreId);
        sb.appendNameAndValue("GTMS", this.gtmsId);
        sb.appendNameAndValue("RPT GTMSID", rptGtmsId);
        sb.appendNameAndValue("AmendSeq", amendSeq);
        sb.appendNameAndValue("AmendStatus", (amendStatus!=null)?amendStatus.getName():null);
        sb.appendNameAndValue("Active", isActive);
        sb.appendNameAndValue("TID", ticketId);
        sb.appendNameAndValue("CLOID", clOrdID);
        sb.appendNameAndValue("REPID", mibevoReportingId);
        sb.appendNameAndValue("SCLOID", secondaryClOrderID);
        sb.appendNameAndValue("Cust", customer);
        sb.appendNameAndValue("User", user);
        sb.appendNameAndValue("Base Ccy",baseCCY);        
        sb.appendNameAndValue("Terms Ccy",termsCCY);          
        sb.appendNameAndValue("Provider", provider);
        sb.appendNameAndValue("State", state != null ? state.getName() : null);
        sb.appendNameAndValue("PTA State", ptaState != null ? ptaState.getName() : null);


        // Printing 0 as a number rather than a Date shows an unset submit time at a glance.
        sb.appendNameAndValue("STime",(submitTime > 0) ? new Date(submitTime) : submitTime);
        sb.appendNameAndValue("CTime", (createdTime > 0) ? new Date(createdTime) : createdTime);
        sb.appendNameAndValue("UpdTime", (updatedTime > 0) ? new Date(updatedTime) : updatedTime);
        sb.appendNameAndValue("Modify by", (modifiedBy != null) ? modifiedBy : null);
        sb.appendNameAndValue("TDate", (tradeDate > 0) ? new Date(tradeDate) : tradeDate);
        sb.appendNameAndValue("Remarks", dealRemarks);
        sb.appendNameAndValue("Expire", (expireTime > 0) ? new Date(expireTime) : expireTime);
        sb.appendNameAndValue("SecType:", securityType != null ? securityType.getName() : null);
        sb.appendNameAndValue("ExecMethod", execMethod != null ? execMethod.getName() : null);
        sb.appendNameAndValue("OrdType", orderType != null ? orderType.getName() : null);
        sb.appendNameAndValue("DealType", dealType != null ? dealType.getName() : null);
        sb.appendNameAndValue("BookingType", bookingType != null ? bookingType.getName() : null);
        sb.appendNameAndValue("RespRemarks", respRemarks);
        sb.appendNameAndValue("Destination", destination);
        sb.appendNameAndValue("WaitingForBooking", waitingForBooking);
        sb.appendNameAndValue("Complete", isComplete);
        sb.appendNameAndValue("SEF", isSEF);
        sb.appendNameAndValue("Paused", paused);
        sb.appendNameAndValue("Tif", tif != null ? tif.getName() : null);
        sb.appendNameAndValue("Deliverable", isDeliverable);
        sb.appendNameAndValue("OnShoreMkt", isOnShoreMarket);
        sb.appendNameAndValue("Prov Group Name", providerGroupFullName);
        sb.appendNameAndValue("Prov User Id", providerUserId);
        sb.appendNameAndValue("PTA SubBank", ptaSubBank);
        sb.appendNameAndValue("DDate", new Date(dealDate));
        sb.appendNameAndValue("BaseCCY", baseCCY);
        sb.appendNameAndValue("TermsCCY", termsCCY);
        sb.appendNameAndValue("SourceClient", sourceClient);
        sb.appendNameAndValue("ExtraFields", extraFields);
        
        
        sb.appendNameAndValue(" Fixing Series", getFixingSeries());
        sb.appendNameAndValue(" Fixing Series Mnemonic", getFixingSeriesMnemonic());
        sb.appendNameAndValue(" Fixing Date Local", getFixingDateLocal());
        sb.appendNameAndValue(" Fixing Time Local", getFixingTimeLocal());
        sb.appendNameAndValue(" Fixing TimeZone Code", getFixingTimeZoneCode());
        sb.appendNameAndValue(" Fixing TimeZone Local", getFixingTimeZone());
        sb.appendNameAndValue(" Fixing Date GMT", getFixingDateGMT());
        sb.appendNameAndValue(" Fixing Time GMT", getFixingTimeGMT());
        sb.appendNameAndValue(" Maker Fixing Key", getMakerFixingKey());
        sb.appendNameAndValue(" ExecOnSpot", isExecOnSpot());
        
        sb.appendNameAndValue(" isCar", isCar);
        sb.appendNameAndValue(" externalOrderID", getExternalOrderID());
        sb.appendNameAndValue(" internalOrderID", getInternalOrderID());
        
        // ptaCarType is written only when set, because its name() is called directly.
        if(ptaCarType!=null)
        sb.appendNameAndValue(" ptaCarType", getPtaCarType().name());
        
        sb.appendNameAndValue(" ptaCarUser",  getPtaCarUser());
        sb.appendNameAndValue(" ptaCarTime", getPtaCarTime());
        
        sb.appendNameAndValue(" ptaCarProviderUser", getPtaCarProviderUser());
        
        sb.appendNameAndValue(" ptaCarAssembleUser", getPtaCarAssembleUser());
        sb.appendNameAndValue(" ptaCarApproveUser", getPtaCarApproveUser());

        sb.appendNameAndValue(" ptaCarRemarks", getPtaCarRemarks());
        sb.appendNameAndValue(" venue", getVenue());
        sb.appendNameAndValue(" nonPriceFormingTrade", getNonPriceFormingTrade());
        sb.appendNameAndValue(" takerMTFTradeCap", getTakerMTFTradeCapacity());
        sb.appendNameAndValue(" makerMTFTradeCap", getMakerMTFTradeCapacity());
        sb.appendNameAndValue(" secFinTrans", getSecFinTrans());
        sb.appendNameAndValue(" isPTAMode", isPTAMode);
        sb.appendNameAndValue(" isAutoCarMode", isAutoCar);
        sb.appendNameAndValue(" amendType", getAmendType());
        sb.appendNameAndValue(" notionalIncrDecr ", getNotionalIncrDecr());
        sb.appendNameAndValue(" pbAccount", pbAccount);
        sb.appendNameAndValue(" pbAcctLei", pbAcctLei);
        sb.appendNameAndValue(" pbLei",pbLei); 
        sb.appendNameAndValue(" acctLei ",acctLei);
        sb.appendNameAndValue(" provBranchLei ",provBranchLei);
        sb.appendNameAndValue(" customerLei ",customerLei);
        sb.appendNameAndValue(" providerLei ",providerLei);
        
        sb.appendNameAndValue(" custEWFPIIRefID ",custEWFPIIRefID);
        sb.appendNameAndValue(" custEWFThirdPartyRef ",custEWFThirdPartyRef);
        sb.appendNameAndValue(" custEWFThirdPartyRefSrc ",custEWFThirdPartyRefSrc);
        sb.appendNameAndValue(" provEWFPIIRefID ",provEWFPIIRefID);
        sb.appendNameAndValue(" provEWFThirdPartyRef ",provEWFThirdPartyRef);
        sb.appendNameAndValue(" provEWFThirdPartyRefSrc ",provEWFThirdPartyRefSrc);
        sb.appendNameAndValue(" provIDMPIIRefID ",provIDMPIIRefID);
        sb.appendNameAndValue(" provIDMThirdPartyRef ",provIDMThirdPartyRef);
        sb.appendNameAndValue(" provIDMThirdPartyRefSrc ",provIDMThirdPartyRefSrc);
        sb.appendNameAndValue(" provIDMDisplayName ",provIDMDisplayName);
        sb.appendNameAndValue(" custIDMPIIRefID ",custIDMPIIRefID);
        sb.appendNameAndValue(" custIDMThirdPartyRef ",custIDMThirdPartyRef);
        sb.appendNameAndValue(" custIDMThirdPartyRefSrc ",custIDMThirdPartyRefSrc);
        sb.appendNameAndValue(" custIDMDisplayName ",custIDMDisplayName);

        // The newline before the legs is added only when at least one leg exists, so an order with
        // no legs ends right after its last field.
        if(legs.size() > 0)
        {
            sb.append("\n");
        }
        int index = 0;
        for(final Leg leg : legs)
        {
            sb.append(" LEG(").append(String.valueOf(index)).append("): ").append(leg.toString()).append("\n");
            ++index;
        }

        return sb.toString();
    }


    /**
     * Combines fields with the 31-multiplier scheme: each step multiplies the running result by 31
     * and adds one field's hash, with null counting as 0. Mutable fields such as state,
     * updatedTime and legs take part, so the hash changes as the order evolves. An order should
     * not sit in a hash-based set or serve as a map key while it is being modified. modifiedBy,
     * submitTime, the fixing quotes and tolerances, effectiveTimestamp and excludeDest are left
     * out.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + amendSeq;
        result = (prime * result) + ((amendStatus == null) ? 0 : amendStatus.hashCode());
        result = (prime * result) + ((baseCCY == null) ? 0 : baseCCY.hashCode());
        result = (prime * result) + ((baseOrderType == null) ? 0 : baseOrderType.hashCode());
        result = (prime * result) + ((bookingType == null) ? 0 : bookingType.hashCode());
        result = (prime * result) + ((clOrdID == null) ? 0 : clOrdID.hashCode());
        // Longs are folded by XOR-ing the high 32 bits onto the low 32 bits, as Long.hashCode
        // does. Example: coreId 5 folds to 5, and coreId 2^32 folds to 1 because its high half is
        // 1.
        result = (prime * result) + (int) (coreId ^ (coreId >>> 32));
        result = (prime * result) + (int) (createdTime ^ (createdTime >>> 32));
        result = (prime * result) + ((customer == null) ? 0 : customer.hashCode());
        result = (prime * result) + (int) (dealDate ^ (dealDate >>> 32));
        result = (prime * result) + ((dealRemarks == null) ? 0 : dealRemarks.hashCode());
        result = (prime * result) + ((dealType == null) ? 0 : dealType.hashCode());
        result = (prime * result) + ((destination == null) ? 0 : destination.hashCode());
        result = (prime * result) + ((diffCcy == null) ? 0 : diffCcy.hashCode());
        result = (prime * result) + ((diffContra == null) ? 0 : diffContra.hashCode());
        result = (prime * result) + ((execMethod == null) ? 0 : execMethod.hashCode());
        result = (prime * result) + (int) (expireTime ^ (expireTime >>> 32));
        result = (prime * result) + ((extraFields == null) ? 0 : extraFields.hashCode());
        result = (prime * result) + ((fixingDateGMT == null) ? 0 : fixingDateGMT.hashCode());
        result = (prime * result) + ((fixingDateLocal == null) ? 0 : fixingDateLocal.hashCode());
        result = (prime * result) + ((fixingSeries == null) ? 0 : fixingSeries.hashCode());
        result = (prime * result) + ((fixingSeriesMnemonic == null) ? 0 : fixingSeriesMnemonic.hashCode());
        result = (prime * result) + ((fixingTimeGMT == null) ? 0 : fixingTimeGMT.hashCode());
        result = (prime * result) + ((fixingTimeLocal == null) ? 0 : fixingTimeLocal.hashCode());
        result = (prime * result) + ((fixingTimeZone == null) ? 0 : fixingTimeZone.hashCode());
        result = (prime * result) + ((fixingTimeZoneCode == null) ? 0 : fixingTimeZoneCode.hashCode());
        result = (prime * result) + ((mibevoReportingId == null) ? 0 : mibevoReportingId.hashCode());
        result = (prime * result) + (int) (gtmsId ^ (gtmsId >>> 32));
        // Booleans add 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
        result = (prime * result) + (isActive ? 1231 : 1237);
        result = (prime * result) + (isComplete ? 1231 : 1237);
        result = (prime * result) + (isDeliverable ? 1231 : 1237);
        result = (prime * result) + (isOnShoreMarket ? 1231 : 1237);
        result = (prime * result) + (isSEF ? 1231 : 1237);
        result = (prime * result) + (isExecOnSpot ? 1231 : 1237);
        result = (prime * result) + ((lastState == null) ? 0 : lastState.hashCode());
        // legs is hashed through List.hashCode, which uses each Leg's own hashCode, so changing a
        // leg changes the order's hash.
        result = (prime * result) + ((legs == null) ? 0 : legs.hashCode());
        result = (prime * result) + ((makerFixingKey == null) ? 0 : makerFixingKey.hashCode());
        result = (prime * result) + ((orderType == null) ? 0 : orderType.hashCode());
        result = (prime * result) + ((paused == null) ? 0 : paused.hashCode());
        result = (prime * result) + ((provider == null) ? 0 : provider.hashCode());
        result = (prime * result) + ((providerGroupFullName == null) ? 0 : providerGroupFullName.hashCode());
        result = (prime * result) + ((providerUserId == null) ? 0 : providerUserId.hashCode());
        result = (prime * result) + ((ptaSubBank == null) ? 0 : ptaSubBank.hashCode());
        result = (prime * result) + ((ptaState == null) ? 0 : ptaState.hashCode());
        result = (prime * result) + ((respRemarks == null) ? 0 : respRemarks.hashCode());
        result = (prime * result) + ((rptGtmsId == null) ? 0 : rptGtmsId.hashCode());
        result = (prime * result) + ((secondaryClOrderID == null) ? 0 : secondaryClOrderID.hashCode());
        result = (prime * result) + ((securityType == null) ? 0 : securityType.hashCode());
        result = (prime * result) + (int) (spotDate ^ (spotDate >>> 32));
        result = (prime * result) + ((state == null) ? 0 : state.hashCode());
        result = (prime * result) + ((termsCCY == null) ? 0 : termsCCY.hashCode());
        result = (prime * result) + (int) (ticketId ^ (ticketId >>> 32));
        result = (prime * result) + ((tif == null) ? 0 : tif.hashCode());
        result = (prime * result) + (int) (tradeDate ^ (tradeDate >>> 32));
        result = (prime * result) + ((tradeType == null) ? 0 : tradeType.hashCode());
        result = (prime * result) + (int) (updatedTime ^ (updatedTime >>> 32));
        result = (prime * result) + ((user == null) ? 0 : user.hashCode());
        result = (prime * result) + (waitingForBooking ? 1231 : 1237);
        result = (prime * result) + (isCar ? 1231 : 1237);
        result = (prime * result) + ((externalOrderID == null) ? 0 : externalOrderID.hashCode());
        result = (prime * result) + ((internalOrderID == null) ? 0 : internalOrderID.hashCode());
        result = (prime * result) + ((ptaCarType == null) ? 0 : ptaCarType.hashCode());
        result = (prime * result) + (int)(ptaCarTime ^ (ptaCarTime >>> 32));
        result = (prime * result) + ((ptaCarUser == null) ? 0 : ptaCarUser.hashCode());
        
        result = (prime * result) + ((ptaCarProviderUser == null) ? 0 : ptaCarProviderUser.hashCode());
        
        result = (prime * result) + ((ptaCarAssembleUser == null) ? 0 : ptaCarAssembleUser.hashCode());
        result = (prime * result) + ((ptaCarApproveUser == null) ? 0 : ptaCarApproveUser.hashCode());
        
        result = (prime * result) + ((ptaCarRemarks == null) ? 0 : ptaCarRemarks.hashCode());
        
        
        result = (prime * result) + ((amendType == null) ? 0 : amendType.hashCode());
        result = (prime * result) + ((notionalIncrDecr == null) ? 0 : notionalIncrDecr.hashCode());
        result = (prime * result) + (isPTAMode ? 1231 : 1237);
        result = (prime * result) + (isAutoCar ? 1231 : 1237);
        result = (prime * result) + ((venue == null) ? 0 : venue.hashCode());
        // A null nonPriceFormingTrade adds 0, which differs from the values for both true and
        // false.
        result = (prime * result) + ((nonPriceFormingTrade == null) ? 0 : nonPriceFormingTrade.booleanValue() ? 1231 : 1237);
        result = (prime * result) + ((takerMTFTradeCapacity == null) ? 0 : takerMTFTradeCapacity.hashCode());
        result = (prime * result) + ((pbAccount == null) ? 0 : pbAccount.hashCode());
        
        result = (prime * result) + ((pbAcctLei == null) ? 0 : pbAcctLei.hashCode());
        
        result = (prime * result) + ((pbLei == null) ? 0 : pbLei.hashCode());
        
        result = (prime * result) + ((acctLei == null) ? 0 : acctLei.hashCode());
        
        result = (prime * result) + ((provBranchLei == null) ? 0 : provBranchLei.hashCode());
        
        result = (prime * result) + ((customerLei == null) ? 0 : customerLei.hashCode());
        result = (prime * result) + ((providerLei == null) ? 0 : providerLei.hashCode());
        result = (prime * result) + ((custEWFPIIRefID == null) ? 0 : custEWFPIIRefID.hashCode());
        result = (prime * result) + ((custEWFThirdPartyRef == null) ? 0 : custEWFThirdPartyRef.hashCode());
        result = (prime * result) + ((custEWFThirdPartyRefSrc == null) ? 0 : custEWFThirdPartyRefSrc.hashCode());
        
        result = (prime * result) + ((provEWFPIIRefID == null) ? 0 : provEWFPIIRefID.hashCode());
        result = (prime * result) + ((provEWFThirdPartyRef == null) ? 0 : provEWFThirdPartyRef.hashCode());
        result = (prime * result) + ((provEWFThirdPartyRefSrc == null) ? 0 : provEWFThirdPartyRefSrc.hashCode());
        
        result = (prime * result) + ((provIDMPIIRefID == null) ? 0 : provIDMPIIRefID.hashCode());
        result = (prime * result) + ((provIDMThirdPartyRef == null) ? 0 : provIDMThirdPartyRef.hashCode());
        result = (prime * result) + ((provIDMThirdPartyRefSrc == null) ? 0 : provIDMThirdPartyRefSrc.hashCode());
        result = (prime * result) + ((provIDMDisplayName == null) ? 0 : provIDMDisplayName.hashCode());
        result = (prime * result) + ((custIDMPIIRefID == null) ? 0 : custIDMPIIRefID.hashCode());
        result = (prime * result) + ((custIDMThirdPartyRef == null) ? 0 : custIDMThirdPartyRef.hashCode());
        result = (prime * result) + ((custIDMThirdPartyRefSrc == null) ? 0 : custIDMThirdPartyRefSrc.hashCode());
        result = (prime * result) + ((custIDMDisplayName == null) ? 0 : custIDMDisplayName.hashCode());
        return result;
    }

    /**
     * Compares field by field and returns false at the first difference. The fields are those
     * hashCode combines plus sourceClient, which is checked last. Because getClass must match
     * exactly, instances of two different concrete classes never compare equal, even when every
     * shared field matches.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requiring the exact class, rather than using instanceof, keeps equals symmetric between
        // different subclasses.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BaseOrder other = (BaseOrder) obj;
        if (amendSeq != other.amendSeq) {
            return false;
        }
        // These typed fields are compared with !=, so two orders match only when they hold the
        // very same object.
        if (amendStatus != other.amendStatus) {
            return false;
        }
        if (baseCCY == null) {
            if (other.baseCCY != null) {
                return false;
            }
        } else if (baseCCY.equals(other.baseCCY) == false) {
            return false;
        }
        if (baseOrderType != other.baseOrderType) {
            return false;
        }
        if (bookingType != other.bookingType) {
            return false;
        }
        if (clOrdID == null) {
            if (other.clOrdID != null) {
                return false;
            }
        } else if (clOrdID.equals(other.clOrdID) == false) {
            return false;
        }
        if (coreId != other.coreId) {
            return false;
        }
        if (createdTime != other.createdTime) {
            return false;
        }
        if (customer == null) {
            if (other.customer != null) {
                return false;
            }
        } else if (customer.equals(other.customer) == false) {
            return false;
        }
        if (dealDate != other.dealDate) {
            return false;
        }
        if (dealRemarks == null) {
            if (other.dealRemarks != null) {
                return false;
            }
        } else if (dealRemarks.equals(other.dealRemarks) == false) {
            return false;
        }
        if (dealType != other.dealType) {
            return false;
        }
        if (destination == null) {
            if (other.destination != null) {
                return false;
            }
        } else if (destination.equals(other.destination) == false) {
            return false;
        }
        if (diffCcy == null) {
            if (other.diffCcy != null) {
                return false;
            }
        } else if (diffCcy.equals(other.diffCcy) == false) {
            return false;
        }
        if (diffContra == null) {
            if (other.diffContra != null) {
                return false;
            }
        } else if (diffContra.equals(other.diffContra) == false) {
            return false;
        }
        if (execMethod != other.execMethod) {
            return false;
        }
        if (expireTime != other.expireTime) {
            return false;
        }
        if (extraFields == null) {
            if (other.extraFields != null) {
                return false;
            }
        } else if (extraFields.equals(other.extraFields) == false) {
            return false;
        }
        if (fixingDateGMT == null) {
            if (other.fixingDateGMT != null) {
                return false;
            }
        } else if (fixingDateGMT.equals(other.fixingDateGMT) == false) {
            return false;
        }
        if (fixingDateLocal == null) {
            if (other.fixingDateLocal != null) {
                return false;
            }
        } else if (fixingDateLocal.equals(other.fixingDateLocal) == false) {
            return false;
        }
        if (fixingSeries == null) {
            if (other.fixingSeries != null) {
                return false;
            }
        } else if (fixingSeries.equals(other.fixingSeries) == false) {
            return false;
        }
        if (fixingSeriesMnemonic == null) {
            if (other.fixingSeriesMnemonic != null) {
                return false;
            }
        } else if (fixingSeriesMnemonic.equals(other.fixingSeriesMnemonic) == false) {
            return false;
        }
        if (fixingTimeGMT == null) {
            if (other.fixingTimeGMT != null) {
                return false;
            }
        } else if (fixingTimeGMT.equals(other.fixingTimeGMT) == false) {
            return false;
        }
        if (fixingTimeLocal == null) {
            if (other.fixingTimeLocal != null) {
                return false;
            }
        } else if (fixingTimeLocal.equals(other.fixingTimeLocal) == false) {
            return false;
        }
        if (fixingTimeZone == null) {
            if (other.fixingTimeZone != null) {
                return false;
            }
        } else if (fixingTimeZone.equals(other.fixingTimeZone) == false) {
            return false;
        }
        if (fixingTimeZoneCode == null) {
            if (other.fixingTimeZoneCode != null) {
                return false;
            }
        } else if (fixingTimeZoneCode.equals(other.fixingTimeZoneCode) == false) {
            return false;
        }
        if (mibevoReportingId == null) {
            if (other.mibevoReportingId != null) {
                return false;
            }
        } else if (mibevoReportingId.equals(other.mibevoReportingId) == false) {
            return false;
        }
        if (gtmsId != other.gtmsId) {
            return false;
        }
        if (isActive != other.isActive) {
            return false;
        }
        if (isComplete != other.isComplete) {
            return false;
        }
        
        if (isCar != other.isCar) {
            return false;
        }
        if (isDeliverable != other.isDeliverable) {
            return false;
        }
        if (isOnShoreMarket != other.isOnShoreMarket) {
            return false;
        }
        if (isSEF != other.isSEF) {
            return false;
        }
        if (isExecOnSpot != other.isExecOnSpot) {
            return false;
        }
        if (lastState != other.lastState) {
            return false;
        }
        // Leg lists compare through List.equals, position by position using each Leg's equals. The
        // same legs in a different order make the orders unequal.
        if (legs == null) {
            if (other.legs != null) {
                return false;
            }
        } else if (legs.equals(other.legs) == false) {
            return false;
        }
        if (makerFixingKey == null) {
            if (other.makerFixingKey != null) {
                return false;
            }
        } else if (makerFixingKey.equals(other.makerFixingKey) == false) {
            return false;
        }
        if (orderType != other.orderType) {
            return false;
        }
        if (paused == null) {
            if (other.paused != null) {
                return false;
            }
        } else if (paused.equals(other.paused) == false) {
            return false;
        }
        if (provider == null) {
            if (other.provider != null) {
                return false;
            }
        } else if (provider.equals(other.provider) == false) {
            return false;
        }
        if (providerGroupFullName == null) {
            if (other.providerGroupFullName != null) {
                return false;
            }
        } else if (providerGroupFullName.equals(other.providerGroupFullName) == false) {
            return false;
        }
        if (providerUserId == null) {
            if (other.providerUserId != null) {
                return false;
            }
        } else if (providerUserId.equals(other.providerUserId) == false) {
            return false;
        }
        if (ptaSubBank == null) {
            if (other.ptaSubBank != null) {
                return false;
            }
        } else if (ptaSubBank.equals(other.ptaSubBank) == false) {
            return false;
        }
        if (ptaState != other.ptaState) {
            return false;
        }
        if (respRemarks == null) {
            if (other.respRemarks != null) {
                return false;
            }
        } else if (respRemarks.equals(other.respRemarks) == false) {
            return false;
        }
        if (rptGtmsId == null) {
            if (other.rptGtmsId != null) {
                return false;
            }
        } else if (rptGtmsId.equals(other.rptGtmsId) == false) {
            return false;
        }
        if (secondaryClOrderID == null) {
            if (other.secondaryClOrderID != null) {
                return false;
            }
        } else if (secondaryClOrderID.equals(other.secondaryClOrderID) == false) {
            return false;
        }
        if (securityType != other.securityType) {
            return false;
        }
        if (spotDate != other.spotDate) {
            return false;
        }
        if (state != other.state) {
            return false;
        }
        if (termsCCY == null) {
            if (other.termsCCY != null) {
                return false;
            }
        } else if (termsCCY.equals(other.termsCCY) == false) {
            return false;
        }
        if (ticketId != other.ticketId) {
            return false;
        }
        if (tif != other.tif) {
            return false;
        }
        if (tradeDate != other.tradeDate) {
            return false;
        }
    	if (tradeType != other.tradeType) {
            return false;
        }
        if (updatedTime != other.updatedTime) {
            return false;
        }
        if (user == null) {
            if (other.user != null) {
                return false;
            }
        } else if (user.equals(other.user) == false) {
            return false;
        }
        if (waitingForBooking != other.waitingForBooking) {
            return false;
        }
        if (externalOrderID == null) {
            if (other.externalOrderID != null) {
                return false;
            }
           } else if (externalOrderID.equals(other.externalOrderID) == false) {
        	   return false;
     		 }
           if (internalOrderID == null) {
               if (other.internalOrderID != null) {
                   return false;
               }
              } else if (internalOrderID.equals(other.internalOrderID) == false) {
           	   return false;
        		 }
           // ptaCarType is matched by getValue rather than by reference, so two values with equal
           // getValue count as the same.
           if (ptaCarType == null) {
               if (other.ptaCarType != null) {
                   return false;
               }
              } else if (ptaCarType != null){
            	  if(other.ptaCarType == null)
            		  return false;
            	      if(ptaCarType.getValue() != other.ptaCarType.getValue()) {
            		  return false;
          }
        		 }
           if (ptaCarTime != other.ptaCarTime) {
        		   return false;
        	   }
           if (ptaCarUser == null) {
               if (other.ptaCarUser != null) {
                   return false;
               }
              } else if (ptaCarUser.equals(other.ptaCarUser) == false) {
           	   return false;
        		 }
           
           if (ptaCarProviderUser == null) {
               if (other.ptaCarProviderUser != null) {
                   return false;
               }
              } else if (ptaCarProviderUser.equals(other.ptaCarProviderUser) == false) {
           	   return false;
        		 }
           
           if (ptaCarAssembleUser == null) {
               if (other.ptaCarAssembleUser != null) {
                   return false;
               }
              } else if (ptaCarAssembleUser.equals(other.ptaCarAssembleUser) == false) {
           	   return false;
        		 }
           
           if (ptaCarApproveUser == null) {
               if (other.ptaCarApproveUser != null) {
                   return false;
               }
              } else if (ptaCarApproveUser.equals(other.ptaCarApproveUser) == false) {
           	   return false;
        		 }
           
           if (ptaCarRemarks == null) {
               if (other.ptaCarRemarks != null) {
                   return false;
               }
              } else if (ptaCarRemarks.equals(other.ptaCarRemarks) == false) {
           	   return false;
        		 }
           
           if (pbLei == null) {
               if (other.pbLei != null) {
                   return false;
               }
              } else if (pbLei.equals(other.pbLei) == false) {
           	   return false;
        		 }
           if (pbAcctLei == null) {
               if (other.pbAcctLei != null) {
                   return false;
               }
              } else if (pbAcctLei.equals(other.pbAcctLei) == false) {
           	   return false;
        		 }
           if (provBranchLei == null) {
               if (other.provBranchLei != null) {
                   return false;
               }
              } else if (provBranchLei.equals(other.provBranchLei) == false) {
           	   return false;
        		 }
           if (pbAccount == null) {
               if (other.pbAccount != null) {
                   return false;
               }
              } else if (pbAccount.equals(other.pbAccount) == false) {
           	   return false;
        		 }
           
           if (acctLei == null) {
               if (other.acctLei != null) {
                   return false;
               }
              } else if (acctLei.equals(other.acctLei) == false) {
           	   return false;
        		 }
          
           
             if (amendType == null) {
                 if (other.amendType != null) {
                     return false;
                 }
                } else if (amendType.equals(other.amendType) == false) {
             	   return false;
          		 }
             
            if (notionalIncrDecr == null) {
                if (other.notionalIncrDecr != null) {
                    return false;
                }
               } else if (notionalIncrDecr.equals(other.notionalIncrDecr) == false) {
            	   return false;
         		 }
            if (isPTAMode != other.isPTAMode) {
            	return false;
            }
            if (isAutoCar != other.isAutoCar) {
            	return false;
            }
            
            // The other order's values are read through getters here. venue and
            // takerMTFTradeCapacity compare by reference, while nonPriceFormingTrade uses
            // Boolean.equals.
            if (venue == null) {
                if (other.getVenue() != null) {
                    return false;
                }
               } else if (venue != other.getVenue()) {
            	   return false;
         		 }
            
            if (nonPriceFormingTrade == null) {
                if (other.getNonPriceFormingTrade() != null) {
                    return false;
                }
               } else if (nonPriceFormingTrade.equals(other.getNonPriceFormingTrade()) == false) {
            	   return false;
         		 }
            
            if (takerMTFTradeCapacity == null) {
                if (other.getTakerMTFTradeCapacity() != null) {
                    return false;
                }
               } else if (takerMTFTradeCapacity != other.getTakerMTFTradeCapacity()) {
            	   return false;
         		 }
           
            if (customerLei == null) {
                if (other.customerLei != null) {
                    return false;
                }
               } else if (customerLei.equals(other.customerLei) == false) {
            	   return false;
         	 	  }
            
            if (providerLei == null) {
                if (other.providerLei != null) {
                    return false;
                }
               } else if (providerLei.equals(other.providerLei) == false) {
            	   return false;
         		 }
            
            if(custEWFPIIRefID == null){
            	if(other.custEWFPIIRefID != null){
            		return false;
            	}
            }else if(!custEWFPIIRefID.equals(other.custEWFPIIRefID)){
            	return false;
            }
            if(custEWFThirdPartyRef == null){
            	if(other.custEWFThirdPartyRef != null){
            		return false;
            	}
            }else if(!custEWFThirdPartyRef.equals(other.custEWFThirdPartyRef)){
            	return false;
            }
            if(custEWFThirdPartyRefSrc == null){
            	if(other.custEWFThirdPartyRefSrc != null){
            		return false;
            	}
            }else if(!custEWFThirdPartyRefSrc.equals(other.custEWFThirdPartyRefSrc)){
            	return false;
            }
            if(provEWFPIIRefID == null){
            	if(other.provEWFPIIRefID != null){
            		return false;
            	}
            }else if(!provEWFPIIRefID.equals(other.provEWFPIIRefID)){
            	return false;
            }
            if(provEWFThirdPartyRef == null){
            	if(other.provEWFThirdPartyRef != null){
            		return false;
            	}
            }else if(!provEWFThirdPartyRef.equals(other.provEWFThirdPartyRef)){
            	return false;
            }
            if(provEWFThirdPartyRefSrc == null){
            	if(other.provEWFThirdPartyRefSrc != null){
            		return false;
            	}
            }else if(!provEWFThirdPartyRefSrc.equals(other.provEWFThirdPartyRefSrc)){
            	return false;
            }
            
            if(provIDMPIIRefID == null){
            	if(other.provIDMPIIRefID != null){
            		return false;
            	}
            }else if(!provIDMPIIRefID.equals(other.provIDMPIIRefID)){
            	return false;
            }
            if(provIDMThirdPartyRef == null){
            	if(other.provIDMThirdPartyRef != null){
            		return false;
            	}
            }else if(!provIDMThirdPartyRef.equals(other.provIDMThirdPartyRef)){
            	return false;
            }
            if(provIDMThirdPartyRefSrc == null){
            	if(other.provIDMThirdPartyRefSrc != null){
            		return false;
            	}
            }else if(!provIDMThirdPartyRefSrc.equals(other.provIDMThirdPartyRefSrc)){
            	return false;
            }
            if(provIDMDisplayName == null){
            	if(other.provIDMDisplayName != null){
            		return false;
            	}
            }else if(!provIDMDisplayName.equals(other.provIDMDisplayName)){
            	return false;
            }
            if(custIDMPIIRefID == null){
            	if(other.custIDMPIIRefID != null){
            		return false;
            	}
            }else if(!custIDMPIIRefID.equals(other.custIDMPIIRefID)){
            	return false;
            }
            if(custIDMThirdPartyRef == null){
            	if(other.custIDMThirdPartyRef != null){
            		return false;
            	}
            }else if(!custIDMThirdPartyRef.equals(other.custIDMThirdPartyRef)){
            	return false;
            }
            if(custIDMThirdPartyRefSrc == null){
            	if(other.custIDMThirdPartyRefSrc != null){
            		return false;
            	}
            }else if(!custIDMThirdPartyRefSrc.equals(other.custIDMThirdPartyRefSrc)){
            	return false;
            }
            if(custIDMDisplayName == null){
            	if(other.custIDMDisplayName != null){
            		return false;
            	}
            }else if(!custIDMDisplayName.equals(other.custIDMDisplayName)){
            	return false;
            }
        // sourceClient is the last check, and its result is the answer: equal values, or both
        // null, make the orders equal.
        return sourceClient == null ? other.sourceClient == null : sourceClient.equals(other.sourceClient);
        
    }

    public void setProviderGroupFullName(final String providerGroupFullName){
        this.providerGroupFullName = providerGroupFullName;
    }

     public String getProviderGroupFullName(){
         return providerGroupFullName;
     }

     public void setProviderUserId(final String providerUserId){
         this.providerUserId = providerUserId;
     }

     public String getProviderUserId(){
         return providerUserId;
     }
     
    public void setPtaSubBank(final String ptaSubBank) {
        this.ptaSubBank = ptaSubBank;
    }

    public String getPtaSubBank(){
        return ptaSubBank;
    }

    public void setDealDate(final long dealDate)
    {
        this.dealDate = dealDate;
    }

    public long getDealDate()
    {
        return dealDate;
    } 

    /**
     * DENIED, CANCELED and DONE return true. Every other state, including MODIFYING and CANCELING,
     * returns false.
     */
    public boolean isDone() {
        switch (state) {
            case DENIED:
            case CANCELED:
            case DONE:
                return true;
            default:
                return false;
        }
    }

    public void setBaseCCY(final String baseCCY)
    {
        this.baseCCY = baseCCY;
    }

    public String getBaseCCY()
    {
        return baseCCY;
    }

    public void setTermsCCY(final String termsCCY)
    {
        this.termsCCY = termsCCY;
    }

    public String getTermsCCY()
    {
        return termsCCY;
    }
    public void setDiffCCY(final String diffCCY) {
		this.diffCcy = diffCCY;
	}
    
    public String getDiffCCY() {
  		return diffCcy;
  	}
    
    public FXAPrice getDiffContra() {
  		return diffContra;
   	}

   	public void setDiffContra(final FXAPrice diffContra) {
  		this.diffContra = diffContra;
  		}

   	/**
   	 * Returns null unless both currencies are non-null and non-empty. The ordering and format of
   	 * the pair name come from CCYPair.getCanonicalCcyPairName.
   	 */
   	public String getCcyPair()
	{
   		String ccyPair = null;
        if(!Strings.isNullOrEmpty(baseCCY) && !Strings.isNullOrEmpty(termsCCY)) {
        	ccyPair =  CCYPair.getCanonicalCcyPairName(baseCCY, termsCCY);   
        }
	   return ccyPair;
    }   
   	/**
   	 * Returns false at this level.
   	 */
   	public boolean isInCompetition() { return false; }
    /**
     * Linear search by leg coreId that returns the list position, or -1 when no leg matches. When
     * several legs share a coreId, such as 0 for unsaved legs, the first one wins.
     */
    public int getIndexByLeg(final long legCoreId)
    {

        int index = 0;

        for(final Leg leg : legs)
        {
            if(legCoreId == leg.getCoreId())
                return index;
            index++;
        }

        return -1;
    }



    public boolean isSEF() {
        return isSEF;
    }

    public void setSEF(final boolean isSEF) {
        this.isSEF = isSEF;
    }

    public int numLegs(){
        return legs.size();
    }

    /**
     * Returns the live list rather than a copy. Adding through it skips addLeg's duplicate check
     * and id stamping.
     */
    public List<Leg> getLegs()
    {
        return legs;
    }
    /**
     * Sums numAllocations over all legs, giving 0 for an order with no legs.
     */
    public int numAllocations(){
        int numAllocations = 0;
        for(final Leg leg : legs){
            numAllocations += leg.numAllocations();
        }
        return numAllocations;
    }

    public void setIsCar(final boolean _isCar)
    {
        this.isCar = _isCar;
    }

    public boolean IsCar()
    {
        return this.isCar;
    }

    public void setFixingDateLocal(final String fixingDate) {
        this.fixingDateLocal = fixingDate;
    }

    public String getFixingDateLocal() {
        return fixingDateLocal;
    }

    public void setFixingTimeLocal(final String fixingTime) {
        this.fixingTimeLocal = fixingTime;
    }

    public String getFixingTimeLocal() {
        return fixingTimeLocal;
    }

    public void setFixingDateGMT(final String fixingDate) {
        this.fixingDateGMT = fixingDate;
    }

    public String getFixingDateGMT() {
        return fixingDateGMT;
    }

    public void setFixingTimeGMT(final String fixingTime) {
        this.fixingTimeGMT = fixingTime;
    }

    public String getFixingTimeGMT() {
        return fixingTimeGMT;
    }
    public void setFixingTimeZoneCode(final String fixingCode) {
        this.fixingTimeZoneCode = fixingCode;
    }

    public String getFixingTimeZoneCode() {
        return fixingTimeZoneCode;
    }

    public void setFixingTimeZone(final String fixingTimeZone) {
        this.fixingTimeZone = fixingTimeZone;
    }

    public String getFixingTimeZone() {
        return fixingTimeZone;
    }

    public String getFixingId() {
        return this.fixingId;
    }

    public void setFixingId(final String fixingId) {
        this.fixingId = fixingId;
    }

    public String getFixingSeriesId() {
        return fixingSeriesId;
    }

    public void setFixingSeriesId(final String fixingSeriesId) {
        this.fixingSeriesId = fixingSeriesId;
    }

    public void setFixingSeries(final String fixingSeries) {
        this.fixingSeries = fixingSeries;
    }

    public String getFixingSeries() {
        return this.fixingSeries;
    }

    public void setFixingSeriesMnemonic(final String fixingSeriesMnemonic) {
        this.fixingSeriesMnemonic = fixingSeriesMnemonic;
    }

    public String getFixingSeriesMnemonic() {
        return this.fixingSeriesMnemonic;
    }

    public String getMakerFixingKey() {
        return this.makerFixingKey;
    }

    public void setMakerFixingKey(final String makerFixingKey) {
        this.makerFixingKey = makerFixingKey;
    }

    public boolean isExecOnSpot() {
        return this.isExecOnSpot;
    }

    public void setExecOnSpot(final boolean isExecOnSpot) {
        this.isExecOnSpot = isExecOnSpot;
    }

    public FXAPrice getFixingQuoteSpotRate() {
        return fixingQuoteSpotRate;
    }

    public void setFixingQuoteSpotRate(final FXAPrice quotePrice) {
        this.fixingQuoteSpotRate = quotePrice;
    }

    public FXAPrice getFixingQuoteFwdPoints() {
        return fixingQuoteFwdPoints;
    }

    public void setFixingQuoteFwdPoints(final FXAPrice quotePrice) {
        this.fixingQuoteFwdPoints = quotePrice;
    }

    public FXAPrice getFixingQuoteAllInRate() {
        return fixingQuoteAllInRate;
    }

    public void setFixingQuoteAllInRate(final FXAPrice quotePrice) {
        this.fixingQuoteAllInRate = quotePrice;
    }

    public FXAPrice getFixingQuoteMidRate() {
        return fixingQuoteMidRate;
    }

    public void setFixingQuoteMidRate(final FXAPrice midRate) {
        this.fixingQuoteMidRate = midRate;
    }

    public FXAPrice getFixingQuoteMidRatePoints() {
        return fixingQuoteMidPoints;
    }

    public void setFixingQuoteMidRatePoints(final FXAPrice midPoints) {
        this.fixingQuoteMidPoints = midPoints;
    }

    public FXAPrice getFixingToleranceHigh() {
        return fixingToleranceHigh;
    }

    public void setFixingToleranceHigh(final FXAPrice fixingToleranceHigh) {
        this.fixingToleranceHigh = fixingToleranceHigh;
    }

    public FXAPrice getFixingToleranceLow() {
        return fixingToleranceLow;
    }

    public void setFixingToleranceLow(final FXAPrice fixingToleranceLow) {
        this.fixingToleranceLow = fixingToleranceLow;
    }

    /**
     * Returns null unless both the tolerance spread and the spot quote are set. Otherwise it
     * multiplies the spread by the spot quote through FXAPrice.multiply. The product is computed
     * on every call and not stored.
     */
    public FXAPrice getFixingToleranceRefPrice(){
        if(getFixingToleranceSpread() == null || getFixingQuoteSpotRate() == null){
            return null;
        }else{
            return FXAPrice.multiply(getFixingToleranceSpread(), getFixingQuoteSpotRate(), 7);
        }


    }
    public FXAPrice getFixingToleranceSpread() {
        return fixingToleranceSpread;
    }

    public void setFixingToleranceSpread(final FXAPrice fixingToleranceSpread) {
        this.fixingToleranceSpread = fixingToleranceSpread;
    }

    public void setExceedsFixingTolerance(final boolean exceedsFixingTolerance) {
        this.fixingExceedsTolerance = exceedsFixingTolerance;
    }

    public boolean getExceedsFixingTolerance() {
        return this.fixingExceedsTolerance;
    }

    public FXAPrice getFixingToleranceExecPriceDif() {
        return fixingToleranceExecPriceDif;
    }

    public void setFixingToleranceExecPriceDif(final FXAPrice fixingToleranceExecPriceDif) {
        this.fixingToleranceExecPriceDif = fixingToleranceExecPriceDif;
    }

    public FXAPrice getFixingTolerancePct() {
        return fixingTolerancePct;
    }

    public void setFixingTolerancePct(final FXAPrice fixingTolerancePct) {
        this.fixingTolerancePct = fixingTolerancePct;
    }

    /**
     * Measures how far lastSpotRate is from the stored spot quote and returns the absolute value.
     * Buy orders subtract the last rate from the quote, and other sides subtract the quote from
     * the last rate. Either way the subtraction works on a clone, so the stored values are not
     * changed in place. Example: quote 1.1050 and last 1.1040 give 0.0010 on either side. Both
     * fixingQuoteSpotRate and lastSpotRate are expected to be set.
     */
    public FXAPrice calculateFixingToleranceSpreadDeviation(final FXAPrice lastSpotRate) {
        FXAPrice spreadDeviation = null;
        final Side side = getOrderSide();
        if (side.isBuy()) {
            spreadDeviation = this.getFixingQuoteSpotRate().clone();
            spreadDeviation.subtract(lastSpotRate);
        } else {
            spreadDeviation = lastSpotRate.clone();
            spreadDeviation.subtract(this.getFixingQuoteSpotRate());
        }
        return spreadDeviation.abs();
    }

    /**
     * Reports whether a fixing rate falls outside the tolerance limit on the side that applies. A
     * null rate, a side other than BUY or SELL, or a missing high or low limit all give false.
     * When the first leg has the taker buying base, only the high limit counts; otherwise only the
     * low limit counts. Example: high 1.1060, low 1.1000. A taker-buys-base order at 1.1065
     * exceeds, while 1.0990 on the same order does not.
     */
    public boolean exceedsFixingTolerance(final FXAPrice fixingRate){
        if(fixingRate == null)
            return false;

        /*
         * Only buy/sell orders are checked against the high/low tolerances.
         */
        final Side side = getOrderSide();

        // The side comes from netting all legs. An order with no legs is UNKNOWN and never
        // exceeds, and an order whose legs cancel out takes the last leg's side.
        if(side != null && (side.equals(Side.BUY) || side.equals(Side.SELL))){
            final FXAPrice toleranceHigh = this.getFixingToleranceHigh();
            final FXAPrice toleranceLow = this.getFixingToleranceLow();
            /*
             * without both tolerance limits the execution cannot fail
             */
            if(toleranceLow == null || toleranceHigh == null)
                return false;
            /**
             * To check tolerances we zero in on the tolerance which corresponds to the market side ie tol high
             * vs the fx price we are executing at. this boils down to if taker buys the base ccy get a high tolerance
             * else get a low tolerance
             */
            if (this.getLeg(0).isTakerBuysBase()){
                // Only a rate strictly above the high limit exceeds; a rate equal to the limit
                // passes.
                return (fixingRate.compareTo(toleranceHigh) > 0);
            }else{
                // Only a rate strictly below the low limit exceeds; a rate equal to the limit
                // passes.
                return (fixingRate.compareTo(toleranceLow) < 0);
            }



        }else{
            return false;
        }
    }

    /**
     * Returns the netted side from getOrderLevelData. With no legs the net is zero and the side is
     * UNKNOWN.
     */
    public Side getOrderSide(){
        Side side = null;
       final Object[] obj = this.getOrderLevelData();
        if (obj != null && obj.length > 0){
            side = (Side)obj[0];
        }
        return side;
    }

    /**
     * Redoes the whole netting on each call. The amount is freshly built by the netting, so
     * changing the result does not touch the order. Net sells are negative: BUY 1,000,000 and SELL
     * 1,500,000 give -500,000.
     */
    public FXAPrice getOrderDealtAmt(){
        final FXAPrice price = (FXAPrice)this.getOrderLevelData()[1];
        return price.clone();
    }
    /**
     * The sum of contra amounts from legs that have both a dealt and a base currency. Legs missing
     * either, or whose contra calculation returns null, add nothing.
     */
    public FXAPrice getOrderContrAmt(){
        final FXAPrice price = (FXAPrice)this.getOrderLevelData()[2];
        return price.clone();
    }
    /**
     * called to obtain the order side and leg contra amount based on the netting of all the leg quantities.
     *
     * @return Object[] - Array that specifies order side at position 0, order dealt amount at position 1,
     * and order contra amount (aggregated contra amounts for all legs) at position 2.
     */
    private Object[] getOrderLevelData(){

        // Slot 0 holds the Side, slot 1 the net dealt amount and slot 2 the summed contra amount.
        // Callers cast by position, so the slot order must not change.
        final Object[] data = new Object[3];

        // Counts the legs visited; the count picks the last leg when the net comes out zero.
        int legs = 0;
        final FXAPrice netDealtAmount = new FXAPrice();
        final FXAPrice netContraAmount = new FXAPrice();
        for (final Leg l: this.getLegs()){
            FXAPrice contraAmt = null;
            // The contra amount is computed only when the leg has both its dealt and its base
            // currency.
            if (l.getLegDealtCCY()!= null && l.getBaseCCY()!=null){
            	contraAmt = CoreOrderCalculator.getContraAmount(this, l);
                if (contraAmt != null){
                    netContraAmount.add(contraAmt);
                }
            }
            // Buy legs add their quantity, and legs on any other side subtract it. Example: BUY
            // 1,000,000 and SELL 400,000 net to +600,000, which gives side BUY.
            if (l.getLegSide().isBuy()){
                netDealtAmount.add(l.getLegQty());
            }else{
                netDealtAmount.subtract(l.getLegQty());
            }
            legs++;
        }

        // A positive net gives BUY and a negative net gives SELL. A zero net with at least one leg
        // takes the last leg's side, and with no legs the side stays UNKNOWN.
        Side side = Side.UNKNOWN;

        if(netDealtAmount.isPositive()){
            side = Side.BUY;
        }else if (netDealtAmount.isNegative()){
            side = Side.SELL;
        }else if(netDealtAmount.isZero() && legs > 0){
            // A balanced order has no net direction, so the last leg decides. Example: BUY
            // 1,000,000 then SELL 1,000,000 nets to zero, and the side becomes SELL from the
            // second leg.
            side = this.getLeg(legs > 0 ? legs-1: 0).getLegSide() ;// take last leg side in case the deal dealt is 0
        }

        data[0] = side;
        data[1] = netDealtAmount;
        data[2] = netContraAmount;

        return data;
    }

    /**
     * Collects every leg's allocations, leg by leg in order, into a new list. The list is new, but
     * the Allocation objects are the legs' own.
     */
    public List<Allocation> getAllAllocations(){
        final List<Allocation> allAllocs = new LinkedList<>();
        for (final Leg leg : legs ){
            for (final Allocation alloc: leg.getAllocations()){
                allAllocs.add(alloc);
            }
        }
        return allAllocs;
    }

    /**
     * Picks the quote side from the first leg only: Ask when the taker buys base, Bid otherwise.
     * It expects at least one leg, because getLeg(0) returns null on an empty order.
     */
    public String getFixingRefSide() {
        if (this.getLeg(0).isTakerBuysBase()) {
          return "Ask";
        }
        else
            {
          return "Bid";
        }
    }
    public void setExternalOrderID(final String externalOrderID) {
		this.externalOrderID = externalOrderID;
	}

	public String getExternalOrderID() {
		return externalOrderID;
	}

	public PostTradeLifecycleType getPtaCarType() {
		return ptaCarType;
	}

	public void setPtaCarType(final PostTradeLifecycleType ptaCarType) {
		this.ptaCarType = ptaCarType;
	}

	public String getPtaCarUser() {
		return ptaCarUser;
	}

	public void setPtaCarUser(final String ptaCarUser) {
		this.ptaCarUser = ptaCarUser;
	}

	public long getPtaCarTime() {
		return ptaCarTime;
	}

	public void setPtaCarTime(final long ptaCarTime) {
		this.ptaCarTime = ptaCarTime;
	}
	public String getPtaCarProviderUser() {
		return ptaCarProviderUser;
	}

	public void setPtaCarProviderUser(final String ptaCarProviderUser) {
		this.ptaCarProviderUser = ptaCarProviderUser;
	}

	public String getPtaCarAssembleUser() {
		return ptaCarAssembleUser;
	}


	public void setPtaCarAssembleUser(final String ptaCarAssembleUser) {
		this.ptaCarAssembleUser = ptaCarAssembleUser;
	}


	public String getPtaCarApproveUser() {
		return ptaCarApproveUser;
	}


	public void setPtaCarApproveUser(final String ptaCarApproveUser) {
		this.ptaCarApproveUser = ptaCarApproveUser;
	}

	public String getPtaCarRemarks() {
		return ptaCarRemarks;
	}

	public void setPtaCarRemarks(final String ptaCarRemarks) {
		this.ptaCarRemarks = ptaCarRemarks;
	}
	public void setInternalOrderID(final String internalOrderID) {
        this.internalOrderID = internalOrderID;
    }
    public String getInternalOrderID() {
        return internalOrderID;
    }

    /**
     * Clears the ptaCar details and sets the time to 0. isCar, the PTA mode flags and ptaState are
     * not touched.
     */
    public void clearPtaCarFields() {
        ptaCarType = null;
        ptaCarTime = 0;
        ptaCarProviderUser = null;
        ptaCarUser = null;
        ptaCarAssembleUser = null;
        ptaCarApproveUser = null;
        ptaCarRemarks = null;
    }

    /**
     * Stores the given holder as is. Passing null puts the order back in the no-extra-fields state
     * that setExtraField fills lazily.
     */
    public void setExtraFields(final ExtraFields extraFields) {
        this.extraFields = extraFields;
    }
    public void setSubmitTime(final long submitTime) {
    	this.submitTime = submitTime;
    }

	public long getSubmitTime() {
		return submitTime;
	}

	public RegVenue getVenue() {
		return venue;
	}

	public void setVenue(final RegVenue theVenue) {
		this.venue = theVenue;
	}

	public RegVenue getFirstStageVenue() {
        return firstStageVenue;
    }

    public void setFirstStageVenue(final RegVenue theFirstVenue) {
        this.firstStageVenue = theFirstVenue;
    }

	public Boolean getNonPriceFormingTrade() {
		return nonPriceFormingTrade;
	}

	public void setNonPriceFormingTrade(final Boolean theNonPriceFormingTrade) {
		this.nonPriceFormingTrade = theNonPriceFormingTrade;
	}
	public MTFTradeCapacity getTakerMTFTradeCapacity() {
		return takerMTFTradeCapacity;
	}

	public void setTakerMTFTradeCapacity(final MTFTradeCapacity theTakerMTFTradeCapacity) {
		this.takerMTFTradeCapacity = theTakerMTFTradeCapacity;
	}

	public MTFTradeCapacity getMakerMTFTradeCapacity() {
		return makerMTFTradeCapacity;
	}

	public void setMakerMTFTradeCapacity(final MTFTradeCapacity theMakerMTFTradeCapacity) {
		this.makerMTFTradeCapacity = theMakerMTFTradeCapacity;
	}
	
	public Boolean getSecFinTrans() {
		return secFinTrans;
	}

	public void setSecFinTrans(final Boolean theSecFinTrans) {
		this.secFinTrans = theSecFinTrans;
	}

	public String getPbAccount() {
	    return pbAccount;
	}

	public void setPbAccount(final String pbAccount) {
	    this.pbAccount = pbAccount;
	}

	public String getPbAcctLei() {
	    return pbAcctLei;
	}

	public void setPbAcctLei(final String pbAcctLei) {
	    this.pbAcctLei = pbAcctLei;
	}


	public String getPbLei() {
        return pbLei;
    }

    public void setPbLei(final String pbLei) {
        this.pbLei = pbLei;
    }
    public String getAcctLei() {
        return acctLei;
    }
    public String getProvBranchLei() {
        return provBranchLei;
    }

    public void setProvBranchLei(final String provBranchLei) {
        this.provBranchLei = provBranchLei;
    }

    public void setAcctLei(final String acctLei) {
        this.acctLei = acctLei;
    }
    
 	public String getCustomerLei() {
         return customerLei;
     }
     public void setCustomerLei(final String customerLei) {
         this.customerLei = customerLei;
     }
     
     public String getExcludeDest() {
            return excludeDest;
    	}

    	public void setExcludeDest(final String excludeDest) {
    		this.excludeDest = excludeDest;
    	}
     
     public String getProviderLei() {
         return providerLei;
     }
     public void setProviderLei(final String providerLei) {
         this.providerLei = providerLei;
     }

     public Long getEffectiveTimestamp() {
         return effectiveTimestamp;
     }
     public void setEffectiveTimestamp(final Long effectiveTimestamp) {
         this.effectiveTimestamp = effectiveTimestamp;
         }
     
     public String getCustEWFPIIRefID() {
         return custEWFPIIRefID;
     }

     public void setCustEWFPIIRefID(final String custEWFPIIRefID) {
         this.custEWFPIIRefID = custEWFPIIRefID;
     }

     public String getCustEWFThirdPartyRef() {
         return custEWFThirdPartyRef;
     }

     public void setCustEWFThirdPartyRef(final String custEWFThirdPartyRef) {
         this.custEWFThirdPartyRef = custEWFThirdPartyRef;
     }

     public String getCustEWFThirdPartyRefSrc() {
         return custEWFThirdPartyRefSrc;
     }

     public void setCustEWFThirdPartyRefSrc(final String custEWFThirdPartyRefSrc) {
         this.custEWFThirdPartyRefSrc = custEWFThirdPartyRefSrc;
     }

     public String getProvEWFPIIRefID() {
         return provEWFPIIRefID;
     }

     public void setProvEWFPIIRefID(final String provEWFPIIRefID) {
         this.provEWFPIIRefID = provEWFPIIRefID;
     }

     public String getProvEWFThirdPartyRef() {
         return provEWFThirdPartyRef;
     }

     public void setProvEWFThirdPartyRef(final String provEWFThirdPartyRef) {
         this.provEWFThirdPartyRef = provEWFThirdPartyRef;
     }

     public String getProvEWFThirdPartyRefSrc() {
         return provEWFThirdPartyRefSrc;
     }

     public void setProvEWFThirdPartyRefSrc(final String provEWFThirdPartyRefSrc) {
         this.provEWFThirdPartyRefSrc = provEWFThirdPartyRefSrc;
     }

     public String getProvIDMPIIRefID() {
         return provIDMPIIRefID;
     }

     public void setProvIDMPIIRefID(final String provIDMPIIRefID) {
         this.provIDMPIIRefID = provIDMPIIRefID;
     }

     public String getProvIDMThirdPartyRef() {
         return provIDMThirdPartyRef;
     }

     public void setProvIDMThirdPartyRef(final String provIDMThirdPartyRef) {
         this.provIDMThirdPartyRef = provIDMThirdPartyRef;
     }

     public String getProvIDMThirdPartyRefSrc() {
         return provIDMThirdPartyRefSrc;
     }

     public void setProvIDMThirdPartyRefSrc(final String provIDMThirdPartyRefSrc) {
         this.provIDMThirdPartyRefSrc = provIDMThirdPartyRefSrc;
     }

     public String getProvIDMDisplayName() {
         return provIDMDisplayName;
     }

     public void setProvIDMDisplayName(final String provIDMDisplayName) {
         this.provIDMDisplayName = provIDMDisplayName;
     }
     public String getCustIDMPIIRefID() {
         return custIDMPIIRefID;
     }

     public void setCustIDMPIIRefID(final String custIDMPIIRefID) {
         this.custIDMPIIRefID = custIDMPIIRefID;
         }

     public String getCustIDMThirdPartyRef() {
         return custIDMThirdPartyRef;
     }

     public void setCustIDMThirdPartyRef(final String custIDMThirdPartyRef) {
         this.custIDMThirdPartyRef = custIDMThirdPartyRef;
         }

     public String getCustIDMThirdPartyRefSrc() {
         return custIDMThirdPartyRefSrc;
         }

     public void setCustIDMThirdPartyRefSrc(final String custIDMThirdPartyRefSrc) {
         this.custIDMThirdPartyRefSrc = custIDMThirdPartyRefSrc;
         }

     public String getCustIDMDisplayName() {
         return custIDMDisplayName;
         }

     public void setCustIDMDisplayName(final String custIDMDisplayName) {
         this.custIDMDisplayName = custIDMDisplayName;
         }

}
