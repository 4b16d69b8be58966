package com.mibevo.core.options.fix.deserializer;

import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.fix.MibeVoMarketDataSnapshot;
import com.mibevo.core.options.fix.values.FixATMType;
import com.mibevo.core.options.fix.values.FixDeltaType;
import com.mibevo.core.options.fix.values.FixMDEntryType;
import com.mibevo.core.options.fix.values.FixSecurityType;
import com.mibevo.core.util.FXAPrice;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Reads a provider's MarketDataSnapshotFullRefresh (W) of option market data: MDReqID (262) and
 * symbols, each Symbol (55) followed by its delta type, ATM type and delta currency (provider
 * tags below), its premium Currency (15) and its entries, each MDEntryType (269) followed by
 * MDEntryPx (270), MaturityDate (541), the tenor as SettlType (63), SecurityType (167) and
 * PriceDelta (811).
 */
public class MarketDataSnapshotDeserializer {

	public static final short DELTA_TYPE = 9350;
	public static final short ATM_TYPE = 9351;
	public static final short DELTA_CURRENCY = 9352;

	/**
	 * Fills the snapshot, reset first, from the parser's position to the end of the message;
	 * the symbols then take the defaults of what they leave unset.
	 */
	public void parse(FixMsgParser parser, MibeVoMarketDataSnapshot snapshot) throws Exception {
		snapshot.reset();
		MibeVoMarketDataSnapshot.MarketDataSymbol symbol = null;
		MibeVoMarketDataSnapshot.MarketDataEntry entry = null;
		while (parser.hasNext()) {
			switch (parser.tag()) {
			case 262:
				snapshot.setMdReqID(parser.valueAsString());
				break;
			case 55:
				symbol = snapshot.addSymbol();
				symbol.setSymbol(parser.valueAsString());
				entry = null;
				break;
			case DELTA_TYPE:
				symbol.setDeltaType(FixDeltaType.fromValue(parser.valueAsString()));
				break;
			case ATM_TYPE:
				symbol.setAtmType(FixATMType.fromValue(parser.valueAsString()));
				break;
			case DELTA_CURRENCY:
				symbol.setDeltaCurrency(parser.valueAsString());
				break;
			case 15:
				if (entry == null && symbol != null)
					symbol.setPremiumCurrency(parser.valueAsString());
				else
					parser.skipValue();
				break;
			case 269:
				entry = symbol.addEntry();
				entry.setType(FixMDEntryType.fromValue(parser.valueAsString()));
				break;
			case 270:
				entry.setPrice(new FXAPrice(parser.valueAsString()));
				break;
			case 541:
				entry.setMaturityDate(new DiscreteDate(LocalDate.parse(parser.valueAsString(), DateTimeFormatter.BASIC_ISO_DATE)));
				break;
			case 63:
				entry.setTenorValue(parser.valueAsString());
				break;
			case 167:
				entry.setSecurityType(FixSecurityType.fromValue(parser.valueAsString()));
				break;
			case 811:
				entry.setPriceDelta(new FXAPrice(parser.valueAsString()));
				break;
			default:
				parser.skipValue();
			}
		}
		snapshot.applyDefaults();
	}
}
