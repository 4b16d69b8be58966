package com.mibevo.core.options.fix.serializer;

import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.Contract;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.PricedOptionTrade;
import com.mibevo.core.options.SettlementType;
import com.mibevo.core.options.fix.RefDataFinder;
import com.mibevo.core.options.fix.tag.TagResolutionType;
import com.mibevo.core.options.fix.values.FixSide;
import com.mibevo.core.util.FXAPrice;

import java.util.Iterator;

/**
 * Writes the body of one kind of FIX 4.4 message to option providers from one structure of an
 * option order (the negotiation's index), in the field order of the FIX 4.4 dictionary. The
 * fields that several messages share are written here.
 */
public abstract class OptionFixSerializer {

	private final String messageName;
	private final FixMsgType messageType;
	/** null for a serializer without tag resolutions */
	protected final FixSerializerConfiguration configuration;

	protected OptionFixSerializer(String messageName, FixMsgType messageType, FixSerializerConfiguration configuration) {
		this.messageName = messageName;
		this.messageType = messageType;
		this.configuration = configuration;
	}

	public String getMessageName() {
		return messageName;
	}

	public FixMsgType getMessageType() {
		return messageType;
	}

	/** The QuoteReqID (131) of the structure idx of the order: its request id and the index. */
	public static String quoteRequestId(OptionOrder order, int idx) {
		return order.getMibevoRequestId() + ":" + idx;
	}

	/** The ClOrdID (11) of a trade of the structure idx: the order's id and the index. */
	public static String clientOrderId(OptionOrder order, int idx) {
		return order.getMibevoId() + ":" + idx;
	}

	protected boolean isEnabled(TagResolutionType type) {
		return configuration != null && configuration.isTagResolutionEnabled(type);
	}

	/** Symbol (55) as CCY1/CCY2 and SecurityType (167) OPT. */
	protected static void writeInstrument(FixMsgBuilder fb, OptionOrder order) {
		fb.putString((short) 55, order.getCcy1() + "/" + order.getCcy2());
		fb.putString((short) 167, "OPT");
	}

	/** Side (54) of a one-way order; nothing for a two-way one. */
	protected static void writeSide(FixMsgBuilder fb, OptionOrder order) {
		FixSide side = FixSide.fromPriceSide(FixSide.getPriceSideOfOrder(order, null));
		if (side != null)
			fb.putByte((short) 54, side.getValue());
	}

	/** OrderQty (38) and Currency (15): the notional of the structure's first leg. */
	protected static void writeQuantity(FixMsgBuilder fb, OptionStructure structure) {
		OptionTrade first = structure.getOption(0);
		if (first.getNotionalAmount() != null)
			fb.putString((short) 38, first.getNotionalAmount().toString());
		fb.putString((short) 15, first.getNotionalCcy());
	}

	/**
	 * Account (1): the order's first account, or with PROVIDER_ACCOUNT_MAPPING the provider's
	 * account for it (its break account when it has none); nothing when there is none.
	 */
	protected void writeAccount(FixMsgBuilder fb, String provider, OptionOrder order) {
		Iterator<String> accounts = order.getAccountsAsSet().iterator();
		String account = accounts.hasNext() ? accounts.next() : null;
		if (account != null && isEnabled(TagResolutionType.PROVIDER_ACCOUNT_MAPPING))
			account = RefDataFinder.getMappedProviderOptionAccount(order.getClient(), account, provider);
		if (account != null)
			fb.putString((short) 1, account);
	}

	/** Parties (453): the customer (role 3) and the user (role 11) by the provider's mnemonics, those it has. */
	protected static void writeParties(FixMsgBuilder fb, String provider, OptionOrder order) {
		String customer = RefDataFinder.getCustMnemonic(order.getClient(), provider);
		String user = RefDataFinder.getUserMnemonic(order.getUser(), provider);
		int n = (customer == null ? 0 : 1) + (user == null ? 0 : 1);
		if (n == 0)
			return;
		fb.putInt((short) 453, n);
		writeParty(fb, customer, 3);
		writeParty(fb, user, 11);
	}

	private static void writeParty(FixMsgBuilder fb, String id, int role) {
		if (id == null)
			return;
		fb.putString((short) 448, id);
		fb.putByte((short) 447, (byte) 'D');
		fb.putInt((short) 452, role);
	}

	/**
	 * The instrument of a leg and its quantity: LegSymbol (600), LegCFICode (608: call or put,
	 * European or American, currency, delivered or cash settled, OTC), LegMaturityDate (611, the
	 * expiry), LegStrikePrice (612), LegSide (624), LegCurrency (556) and LegQty (687).
	 */
	protected static void writeLeg(FixMsgBuilder fb, OptionOrder order, OptionTrade leg) {
		fb.putString((short) 600, order.getCcy1() + "/" + order.getCcy2());
		fb.putString((short) 608, "O" + (leg.isCall() ? 'C' : 'P') + (leg.getContract() == Contract.AMERICAN ? 'A' : 'E') + 'C'
				+ (leg.getSettlementType() == SettlementType.CASH ? 'C' : 'P') + 'N');
		if (leg.getExpiry().isValid())
			fb.putString((short) 611, leg.getExpiry().toString());
		if (leg.getRate() != null && !leg.getRate().isNaN())
			fb.putString((short) 612, leg.getRate().toString());
		FixSide side = FixSide.fromPriceSide(leg.getSide());
		if (side != null)
			fb.putByte((short) 624, side.getValue());
		fb.putString((short) 556, leg.getNotionalCcy());
		if (leg.getNotionalAmount() != null)
			fb.putString((short) 687, leg.getNotionalAmount().toString());
	}

	/** LegStipulations (683) with the provider's code for the leg's cut (688=CUT, 689); nothing when it has none. */
	protected static void writeCut(FixMsgBuilder fb, String provider, OptionTrade leg) {
		String code = RefDataFinder.getCutoffCode(provider, leg.getCut());
		if (code == null)
			return;
		fb.putInt((short) 683, 1);
		fb.putString((short) 688, "CUT");
		fb.putString((short) 689, code);
	}

	/** LegSettlDate (588): the delivery date. */
	protected static void writeDelivery(FixMsgBuilder fb, OptionTrade leg) {
		if (leg.getDelivery().isValid())
			fb.putString((short) 588, leg.getDelivery().toString());
	}

	/**
	 * LegPrice (566): the leg's price on the side it is dealt on, in the default price format
	 * unless PUBLISH_LEG_PRICE_IN_RAW_FORMAT; nothing for a leg without a price.
	 */
	protected void writeLegPrice(FixMsgBuilder fb, PricedOptionTrade priced, PriceSide sideOfOrder) {
		FXAPrice price = priced.getPrice(FixSide.getPriceSideOfLeg(sideOfOrder, priced.getOption())).getPrice();
		if (price == null || price.isNaN() || price.isZero())
			return;
		if (!isEnabled(TagResolutionType.PUBLISH_LEG_PRICE_IN_RAW_FORMAT))
			price = configuration.getDefaultPriceFmt().format(price);
		fb.putString((short) 566, price.toString());
	}
}
