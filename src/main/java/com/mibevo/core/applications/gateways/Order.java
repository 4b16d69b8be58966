package com.mibevo.core.applications.gateways;

import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.regulatory.enums.RegVenue;

/**
 * A core order as a bank gateway holds it, read from the core order messages (RestOrder's tags,
 * plus the side, symbol, quantity and prices). Single-character codes (order type, side, time in
 * force, execution method) are taken from a one-character string or from their character code as
 * a number, as RestOrder writes them. tif 0 means none was given.
 */
public class Order implements Cloneable {

	public String accountMnemonic;
	public String custName;
	/** The order's originator as the bank knows it (core 32304). */
	public String provCustMnemonic;
	public String userMnemonic;
	public String customerLei;
	public String clordId;
	/** The ClOrdID that a replace or cancel refers to. */
	public String origClordId;
	/** The bank's OrderID, from its execution reports. */
	public String orderId;
	public String strategy;
	public String baseCCY;
	public String termCCY;
	public long order_core_id;
	public long gtmsId;
	public long tradeDate;
	/** 0 or less: none. */
	public long expireTime;
	public long revisionNum;
	public byte tif;
	public byte handlingInst;
	public FXAPrice price;
	public FXAPrice stopPrice;
	public FXAPrice ordQty;
	public FXAPrice leavesQty;
	public boolean isPendingNew;
	public boolean isPendingReplace;
	public RegVenue selectedVenue;
	public ATDLParameters atdlTags;

	private char ordType;
	private char side;
	private char execMethod;
	/** The value date as a tenor: SP (spot) or SSP. */
	private String tenor;
	private String fixingSeries;
	private String fixingSeriesMnemonic;
	private String fixingDate;
	private String fixingTime;
	private String fixingTimeZone;
	private String fixingMakerKey;

	/**
	 * Takes the fields that the message holds; the others keep their values. On a modification
	 * the user is the one who modified the order (31009) when given.
	 * @return the ATDL parameters of the message (26010), or null
	 */
	public String read(MessageParser parser, boolean isModification) {
		String atdl = null;
		String modifiedBy = null;
		parser.bufferReset();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 4222: order_core_id = parser.valueAsLong(); break;
			case 49: custName = parser.valueAsString(); break;
			case 50: userMnemonic = parser.valueAsString(); break;
			case 31009: modifiedBy = parser.valueAsString(); break;
			case 1: accountMnemonic = parser.valueAsString(); break;
			case 32304: provCustMnemonic = parser.valueAsString(); break;
			case 4694: customerLei = parser.valueAsString(); break;
			case 4000: gtmsId = parser.valueAsLong(); break;
			case 40: ordType = code(parser); break;
			case 54: side = code(parser); break;
			case 59: tif = (byte) code(parser); break;
			case 4623: execMethod = code(parser); break;
			case 126: expireTime = parser.valueAsLong(); break;
			case 75: tradeDate = parser.valueAsLong(); break;
			case 38: ordQty = parser.valueAsFXAPrice(); break;
			case 44: price = parser.valueAsFXAPrice(); break;
			case 99: stopPrice = parser.valueAsFXAPrice(); break;
			case 55: symbol(parser.valueAsString()); break;
			case 63: tenor = parser.valueAsString(); break;
			case 26010: atdl = parser.valueAsString(); break;
			case 26014: strategy = parser.valueAsString(); break;
			case 4810: selectedVenue = venue(parser.valueAsString()); break;
			case 4795: fixingSeries = parser.valueAsString(); break;
			case 4796: fixingSeriesMnemonic = parser.valueAsString(); break;
			case 4790: fixingDate = parser.valueAsString(); break;
			case 4791: fixingTime = parser.valueAsString(); break;
			case 4794: fixingTimeZone = parser.valueAsString(); break;
			case 4797: fixingMakerKey = parser.valueAsString(); break;
			default: parser.skipValue();
			}
		}
		if (isModification && modifiedBy != null)
			userMnemonic = modifiedBy;
		return atdl;
	}

	private static char code(MessageParser parser) {
		String s = parser.valueAsString().trim();
		return s.length() == 1 ? s.charAt(0) : (char) Integer.parseInt(s);
	}

	private void symbol(String symbol) {
		int slash = symbol.indexOf('/');
		baseCCY = slash > 0 ? symbol.substring(0, slash) : symbol.substring(0, 3);
		termCCY = slash > 0 ? symbol.substring(slash + 1) : symbol.substring(3);
	}

	private static RegVenue venue(String value) {
		for (RegVenue v : RegVenue.values())
			if (v.getValue().equals(value) || v.name().equals(value))
				return v;
		return null;
	}

	public Order copy() {
		try {
			return (Order) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** The FIX Side: '1' buy, '2' sell. */
	public byte getFixSide() {
		return (byte) side;
	}

	/** The FIX Symbol, BASE/TERM. */
	public String getSymbol() {
		return baseCCY + "/" + termCCY;
	}

	/** yyyyMMdd, the local date of the fixing. */
	public String getFixingDate() {
		return fixingDate;
	}

	public String getFixingSeries() {
		return fixingSeries;
	}

	public String getFixingSeriesMnemonic() {
		return fixingSeriesMnemonic;
	}

	/** The local time of the fixing, HH:mm. */
	public String getFixingTime() {
		return fixingTime;
	}

	public String getFixingTimeZone() {
		return fixingTimeZone;
	}

	/** The bank's own key for the fixing series and time, when it has one. */
	public String getFixingTimeSeriesMakerKey() {
		return fixingMakerKey;
	}

	public boolean isCoreMktOrder() {
		return ordType == '1';
	}

	public boolean isCoreLimitOrder() {
		return ordType == '2';
	}

	public boolean isCoreStopOrder() {
		return ordType == '3';
	}

	public boolean isCoreStopLimitOrder() {
		return ordType == '4';
	}

	public boolean isCoreAlgoOrder() {
		return ordType == 'P';
	}

	public boolean isFixingOrder() {
		return execMethod == 'F';
	}

	public boolean isGTDOrder() {
		return tif == '6';
	}

	public boolean isSpotOrder() {
		return "SP".equals(tenor);
	}

	public boolean isSSPOrder() {
		return "SSP".equals(tenor);
	}

	@Override
	public String toString() {
		return "Order " + order_core_id + " " + clordId + " rev " + revisionNum + " " + ordType + " " + side + " "
				+ ordQty + " " + getSymbol() + " @ " + price + "/" + stopPrice + " tif " + (char) tif;
	}
}
