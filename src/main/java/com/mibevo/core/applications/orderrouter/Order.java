/*
 * Holds one order as a mutable record of public fields, which callers fill and read directly: OMS
 * identifiers, counterparties, market terms, regulatory flags and customer/provider reference
 * data. No method validates or links these fields. Besides the fields there are two constructors,
 * one of which checks and stores the object type, and a toString that writes most fields into a
 * buffer reused on each call, for logging.
 */
package com.mibevo.core.applications.orderrouter;

import com.mibevo.core.oms2.types.ExecMethod;
import com.mibevo.core.oms2.types.OrderType;
import com.mibevo.core.oms2.types.Side;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.PreConditions;
import com.mibevo.regulatory.enums.MTFTradeCapacity;
import com.mibevo.regulatory.enums.RegVenue;

public class Order{
	
	/**
	 * Kind of order object; RestingOrder is the only constant, and the no-argument constructor
	 * leaves orderObjectType null.
	 */
	public static enum OrderObjectType
	{
		RestingOrder
	}
	
	public OrderObjectType orderObjectType;
	
	//===== OMS identification fields

	/**
	 * id of the ticket of this order.
	 */
	public long ticketid;
	public long orderid;

	/**
	 * Counter party customer and provider code names
	 */
	public String customer;
	public String provider;

	public String account;

	public String user;
	/**
	 * Single-character code stored as a byte; toString casts it to char, so a value of 'S' prints
	 * as S rather than 83.
	 */
	public byte secType;

	// -------------------------------------
	// ======== market supplied information
	public ExecMethod execMethod;

	public OrderType ordType;

	public byte instType;
	public String instrument;
	public Side side;
	public String ccy;
	public FXAPrice qty;
	public FXAPrice price;
	public long valueDate;
	public long spotDate;
	/**
	 * Time-in-force as a one-character byte code, printed as a char by toString in the same way as
	 * secType and instType.
	 */
	public byte tif;
	public RegVenue selectedVenue = null;

	/**
	 * Boxed Booleans, so null keeps "not set" apart from an explicit false; toString prints null
	 * in that case.
	 */
	public Boolean isNPFT = null;
	public Boolean isSecFin = null;
	public MTFTradeCapacity tradeCapacity = null;
	public MTFTradeCapacity provTradeCapacity = null;

	public String exDest;

	public boolean sent = false;
	public String senderMessageId;

	public long gtmsid;

	public String custEWFPIIRefID = null;
	public String custEWFThirdPartyRef = null;
	public String custEWFThirdPartyRefSrc = null; 

	public String provEWFPIIRefID = null;
	public String provEWFThirdPartyRef = null;
	public String provEWFThirdPartyRefSrc = null;

	public String provIDMPIIRefID = null;
	public String provIDMThirdPartyRef = null;
	public String provIDMThirdPartyRefSrc = null;
	public String provIDMDisplayName = null;

	public String custIDMThirdPartyRef = null;
	public String custIDMThirdPartyRefSrc = null;
	public String custIDMDisplayName = null;

    public Order () {
    }

    public Order (final OrderObjectType orderObjectType){
	    this();
	    PreConditions.require (orderObjectType);
	    this.orderObjectType = orderObjectType;
	}

	/**
	 * Scratch buffer reused by every toString call on this instance, starting at 256 characters of
	 * capacity; because it is shared, toString must not run on the same order from two threads at
	 * once or their text would mix in one buffer.
	 */
	StringBuilder toStringSB = new StringBuilder(256);

	@Override
	public String toString() {
		// Resetting the length to zero discards the previous call's text while keeping the
		// capacity already allocated.
		toStringSB.setLength(0);
		toStringSB.append("Ticket:").append(ticketid);
		toStringSB.append(" Order:").append(orderid);
		toStringSB.append(" GtmsId:").append(gtmsid);
		toStringSB.append(" Cust:").append(customer);
		toStringSB.append(" Prov:").append(provider);

		toStringSB.append(" Acct:").append(account);
		toStringSB.append(" User:").append(user);
		toStringSB.append(" SecType:").append((char)secType);

		// Enum-typed fields are null-checked and print an empty string when unset, whereas plain
		// object fields such as customer or qty are appended directly and print as null.
		toStringSB.append(" ExecMeth:").append((execMethod != null ? execMethod.getName() : ""));
		toStringSB.append(" OrdType:").append((ordType != null ? ordType.getName() : ""));
		toStringSB.append(" InstType:").append((char)instType);
		toStringSB.append(" Inst:").append(instrument);
		toStringSB.append(" Side:").append(side != null ? side.getName() : "");
		toStringSB.append(" Sym:").append(ccy);
		toStringSB.append(" Qty:").append(qty);
		toStringSB.append(" Prc:").append(price);
		toStringSB.append(" Date:").append(valueDate);
		toStringSB.append(" TIF:").append((char)tif);
		toStringSB.append(" Dest:").append(exDest);
		toStringSB.append(" Sent:").append(sent);
		toStringSB.append(" SendMsgId:").append(senderMessageId);
		toStringSB.append(" selectedVenue:").append(selectedVenue);
		toStringSB.append(" isNPFT:").append(isNPFT);
		toStringSB.append(" isSecFin:").append(isSecFin);
		toStringSB.append(" tradeCapacity:").append(tradeCapacity);
		toStringSB.append(" provTradeCapacity:").append(provTradeCapacity);

		toStringSB.append(" custEWFPIIRefID:").append(custEWFPIIRefID);
		toStringSB.append(" custEWFThirdPartyRef:").append(custEWFThirdPartyRef);
		toStringSB.append(" custEWFThirdPartyRefSrc:").append(custEWFThirdPartyRefSrc);

		toStringSB.append(" provEWFPIIRefID:").append(provEWFPIIRefID);
		toStringSB.append(" provEWFThirdPartyRef:").append(provEWFThirdPartyRef);
		toStringSB.append(" provEWFThirdPartyRefSrc:").append(provEWFThirdPartyRefSrc);

		toStringSB.append(" provIDMPIIRefID:").append(provIDMPIIRefID);
		toStringSB.append(" provIDMThirdPartyRef:").append(provIDMThirdPartyRef);
		toStringSB.append(" provIDMThirdPartyRefSrc:").append(provIDMThirdPartyRefSrc);
		toStringSB.append(" provIDMDisplayName:").append(provIDMDisplayName);

		return toStringSB.toString();
	}
	
}
