package com.mibevo.core.busutils.dps;

import com.mibevo.core.util.FXAPrice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

/**
 * Decimal places (DPS) at which the cash trade tables keep amounts and rates. An amount has its
 * currency's minor units (ISO 4217; 2 for a code Java does not know). A rate of a pair "BASE/TERMS"
 * has the pair's pip position, 2 when the terms currency has no minor units, else 4, plus its
 * fractional digits (QuoteDPS). Rounding is given as a BigDecimal rounding code
 * (RoundingMode.valueOf): the callers pass 1 (down) for bids, 0 (up) for asks, and 7 where no
 * rounding is wanted.
 */
public class DPSUtils {

	public static byte getAmtDPS(String ccy) {
		try {
			return (byte) Math.max(0, Currency.getInstance(ccy).getDefaultFractionDigits());
		} catch (RuntimeException e) {
			return 2;
		}
	}

	/** Of the pair's currency that is not the dealt one. */
	public static byte getContraAmtDPS(String symbol, String dealtCcy) {
		String[] ccys = symbol.split("/");
		return getAmtDPS(ccys[0].equals(dealtCcy) ? ccys[1] : ccys[0]);
	}

	/** Risk amounts are in the base currency, kept to cents whatever it is. */
	public static byte getRiskAmtDPS() {
		return 2;
	}

	public static QuoteDPS getQuoteDPS(String symbol) {
		return new QuoteDPS((byte) (getAmtDPS(symbol.substring(symbol.indexOf('/') + 1)) == 0 ? 2 : 4));
	}

	/** Contra amounts round half up, for every currency, provider and customer alike. */
	public static int getRoundingDirection(String contraCcy, String provider, String customer) {
		return RoundingMode.HALF_UP.ordinal();
	}

	/**
	 * The value's plain text at dps + fractionalDps places, rounded as given; with rounding 7
	 * (none) a value with more places keeps them. The user's name does not change the places.
	 */
	public static String mutateDPS(String username, FXAPrice value, int dps, int fractionalDps, int rounding) {
		BigDecimal decimal = new BigDecimal(value.toString());
		int scale = dps + fractionalDps;
		RoundingMode mode = RoundingMode.valueOf(rounding);
		if (mode == RoundingMode.UNNECESSARY && decimal.scale() > scale)
			return decimal.toPlainString();
		return decimal.setScale(scale, mode).toPlainString();
	}

	/** The number without trailing zeros past minDps places: "0.2500" gives "0.25", "3.00" gives "3". */
	public static String trimTrailingZeros(String value, int minDps) {
		BigDecimal decimal = new BigDecimal(value).stripTrailingZeros();
		return (decimal.scale() < minDps ? decimal.setScale(minDps) : decimal).toPlainString();
	}
}
