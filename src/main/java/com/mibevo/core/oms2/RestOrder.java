/*
 * Models a resting order: a BaseOrder created with the RESTING order type and the Resting security
 * type, marked deliverable, which adds a time in force, ATDL text, an algo strategy name and an
 * instrument. The copy constructor, clone and reset each handle these four fields alongside the
 * base fields, so a new field must be added to all three. buildMessage writes base and own fields
 * into a MessageBuilder under numeric tags. When a ticket is given, it also takes the sender sub
 * id, account, LEI and display name from it, and it ends by appending the extra fields.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.oms2.states.OrderState;
import com.mibevo.core.oms2.types.BaseOrderType;
import com.mibevo.core.oms2.types.ExecMethod;
import com.mibevo.core.oms2.types.SecurityType;
import com.mibevo.core.oms2.types.Tif;
import com.mibevo.core.options.iqRates.Instrument;
import com.mibevo.core.tools.StaticStringBuilder;

/**
   Resting order.
 */

public class RestOrder extends BaseOrder implements Cloneable
{
    /**
    Time in force of the order, DAY unless set otherwise.
     */
    private Tif timeInForce = Tif.DAY;

    /**
    ATDL attributes of the order in FIX form.
     */
    protected String atdlFix;

    /**
    Name of the algo strategy.
     */
    protected String algoStrategyName;

    /**
     * Copies made by the copy constructor or clone share this instance by reference rather than
     * getting their own.
     */
    private Instrument instrument;

    /**
     * The constructor sets the order type and security type, while the DAY time in force comes
     * from the field initializer above.
     */
    public RestOrder() { super(BaseOrderType.RESTING); securityType = SecurityType.Resting; this.setIsDeliverable(true);}

    /**
     * Chains to the no-argument constructor so every default is in place before the core id is
     * set.
     */
    public RestOrder(long coreId) { this(); this.setCoreId(coreId); }

    public RestOrder(RestOrder that)
    {
	// The base copy constructor copies inherited fields, and the four own fields are then assigned
	// directly, so the strings and instrument are shared with the source.
	super(that);
	this.timeInForce = that.timeInForce;
	this.atdlFix = that.atdlFix;
	this.algoStrategyName = that.algoStrategyName;
	this.instrument = that.instrument;
    }

    /**
     * Cloning goes through the copy constructor rather than Object.clone, so only the fields
     * copied there carry over.
     */
    @Override public RestOrder clone() {return new RestOrder(this);}

    public void setTimeInForce(Tif timeInForce) { this.timeInForce = timeInForce; }

    public Tif getTimeInForce() { return this.timeInForce; }

    public void setAtdlFix(String atdlFix) { this.atdlFix = atdlFix; }

    public String getAtdlFix() { return this.atdlFix; }

    public void setAlgoStrategyName(String algoStrategyName) { this.algoStrategyName = algoStrategyName; }

    public String getAlgoStrategyName() { return this.algoStrategyName; }

    public void setInstrument(Instrument instrument) { this.instrument = instrument; }

    public Instrument getInstrument() { return this.instrument; }

    /**
     * A resting order is its own resting order, so the same instance is returned.
     */
    @Override public RestOrder getRestingOrder() { return this; }

    /**
       Clears the order for re-use.
       @return This order
     */
    @Override public RestOrder reset()
    {
	// Base fields are cleared first, then this class's fields. Deliverability and time in force go
	// back to the defaults of true and DAY.
	super.reset();
	this.timeInForce = Tif.DAY;
	this.atdlFix = null;
	this.algoStrategyName = null;
	this.instrument = null;
        this.isDeliverable = true;
	return this;
    }

    /**
       Writes the order fields into the message.
       @return Result of writing the extra fields
     */

    @Override public boolean buildMessage(MessageBuilder builder, Ticket aTicket, long nettedGTMSId)
    {
	// Core id, state and customer are always written, while ticket id and last state are written
	// only when set, with zero and NOSTATE meaning unset.
	builder.put((short) 4222,getCoreId());
        if (getTicketId() != 0)
                builder.put((short) 4111,getTicketId());
	builder.put((short) 4615,getState().getValue());
        if (lastState != OrderState.NOSTATE)
              builder.put((short) 4494, lastState.getValue());
	builder.put((short) 49,getCustomer());
	// A null exec method skips this tag and also the fixing block below, because
	// FIXING.equals(null) is false.
	ExecMethod executionMethod = getExecMethod();
	if (executionMethod != null) {
	    builder.put((short) 4623,getExecMethod().getValue());
	}
        
	// Times and dates treat zero or less as unset and leave their tag out.
	if (getExpireTime() > 0L) {
	    builder.put((short) 126, getExpireTime());
	}

        // For example, with nettedGTMSId 0 and an order gtms id of 55 the tag gets 55, but with
        // nettedGTMSId 7 it gets 7, and if both are zero the tag is omitted.
        if (nettedGTMSId > 0) {
                // a netted GTMS id takes precedence over the order's own
                builder.put((short) 4000, nettedGTMSId);
        } else if (getGtmsId() > 0) {
                builder.put((short) 4000, getGtmsId());
        }

	// Deal type, order type and PTA state are dereferenced without checks, so they must be set
	// before a message is built.
	builder.put((short) 4600,getDealType().getValue());
	builder.put((short) 40,getOrderType().getValue());
	if (getSpotDate() > 0) {
	    builder.put((short) 4656,getSpotDate());
	}
	if (getTradeDate() > 0) {
	    builder.put((short) 75,getTradeDate());
	}
        if (getDealDate() > 0) {
                builder.put( (short) 60,getDealDate() );
        }
	builder.put((short) 4481,getResponseRemarks());
	builder.put((short) 26010, getAtdlFix());
	builder.put((short) 26014, getAlgoStrategyName());
	builder.put((short) 4479, getPTAState().getValue());
	builder.put((short) 4622, getProvider());

        if (getSecurityType() != null) {
           builder.put((short) 167, getSecurityType().getValue());
        }
       	builder.put((short) 100, getDestination());
	builder.put((short) 11, getClOrdID());
	if (this.getCreatedTime() > 0) {
	    builder.put((short) 4603, this.getCreatedTime());
	}
	if (this.getSubmitTime() > 0) {
	    builder.put((short) 4822, this.getSubmitTime());
	}
	if (this.getUpdatedTime() > 0) {
	    builder.put((short) 4606, this.getUpdatedTime());
	}
	builder.put((short) 31009, this.getModifiedBy());
	builder.put((short) 198,this.getSecondaryClOrderID());
	if (this.isWaitingForBooking()) {
	    builder.put((short) 4492, true);
	}
	// Time in force must not be null here; the field starts as DAY and reset restores DAY.
	builder.put((short) 59, this.getTimeInForce().getValue());
	// Without a ticket, tags 50 and 1 are both left out; with one, the ticket's sender sub id is
	// used when present and the order's user otherwise.
	if (aTicket != null) {
	    if (aTicket.getSenderSubId()!=null)
		builder.put((short) 50,aTicket.getSenderSubId());
	    else
		builder.put((short) 50, getUser());
	    builder.put((short) 1,aTicket.getAccount());
	}
	builder.put((short) 32303, getProviderGroupFullName());
	builder.put((short) 32304, getProviderUserId());

        // fixing order fields
        if (ExecMethod.FIXING.equals( executionMethod )) {
                builder.put( (short) 4795,  getFixingSeries() );
                builder.put( (short) 4796, getFixingSeriesMnemonic() );
                builder.put( (short) 4806, getFixingId() );
                builder.put( (short) 4805, getFixingSeriesId() );
                builder.put( (short) 4794,  getFixingTimeZone() );
                builder.put( (short) 4789, getFixingTimeZoneCode() );
                builder.put( (short) 4790, getFixingDateLocal() );
                builder.put( (short) 4791, getFixingTimeLocal() );
                builder.put( (short) 4792, getFixingDateGMT() );
                builder.put( (short) 4793, getFixingTimeGMT() );
                builder.put( (short) 4797, getMakerFixingKey() );
                builder.put( (short) 4654, isExecOnSpot() );
                builder.put( (short) 32552, getSourceClient() );
                builder.put( (short) 4669, getFixingQuoteAllInRate() );
                builder.put( (short) 4667, getFixingQuoteSpotRate() );
                builder.put( (short) 4668, getFixingQuoteFwdPoints() );
                builder.put( (short) 4787, getFixingQuoteMidRate() );
                builder.put( (short) 4788, getFixingQuoteMidRatePoints() );
                builder.put( (short) 4786, getFixingToleranceHigh() );
                builder.put( (short) 4785, getFixingToleranceLow() );
                builder.put( (short) 4784, getFixingToleranceSpread() );
                builder.put( (short) 4808, getFixingToleranceExecPriceDif() );
                builder.put( (short) 4804, getFixingTolerancePct() );
         }
        // The venue and the two capacity enums are written only when present, while the other two
        // values are always put.
        builder.put( (short) 4811,  getSecFinTrans() );
        if (getVenue() != null) {
            builder.put( (short) 4810,  getVenue().getValue() );
        }
        builder.put( (short) 4812,  getNonPriceFormingTrade() );
        if (getTakerMTFTradeCapacity() != null) {
            builder.put( (short) 4813,  getTakerMTFTradeCapacity().getValue() );
        }
        if (getMakerMTFTradeCapacity() != null) {
            builder.put( (short) 4814,  getMakerMTFTradeCapacity().getValue() );
        }
        // The order's own LEI comes first. The LEI of the ticket's first requirement is used only
        // when the ticket exists and that requirement holds one; otherwise the tag is left out.
        if (this.getCustomerLei() != null) {
            builder.put( (short) 4694, this.getCustomerLei());
        } else {
            if (aTicket != null && aTicket.getRequirement(0) != null && aTicket.getRequirement(0).getCustomerLei() != null) {
                builder.put( (short) 4694, aTicket.getRequirement(0).getCustomerLei());
            }
        }
        // The display name follows the same order as the LEI: the order's own value first, then
        // the one from the ticket's first requirement, and otherwise nothing.
        if (this.getCustIDMDisplayName() != null) {
            builder.put( (short) 4847, this.getCustIDMDisplayName() );
        } else {
            if (aTicket != null && aTicket.getRequirement(0) != null && aTicket.getRequirement(0).getCustIDMDisplayName() != null) {
                builder.put( (short) 4847, aTicket.getRequirement(0).getCustIDMDisplayName());
            }
        }
        
	// The method's boolean result comes only from writing the extra fields; the puts above report
	// nothing back.
	return ExtraFields.buildMessage(extraFields,builder);
    }

    @Override
	public String toString() {
	String s = super.toString();
	// The builder from StaticStringBuilder may still hold earlier text, so it is emptied before
	// use, and toString copies the result out as a new String.
	StringBuilder sb = StaticStringBuilder.get();
	sb.setLength(0);
	sb.append(s);
	sb.append(" TIF:").append(this.timeInForce);
	sb.append(" ATDL:").append(this.atdlFix);
	sb.append(" Strat:").append(this.algoStrategyName);
	sb.append(" Instrument:").append(this.instrument);
	return sb.toString();
    }
}
