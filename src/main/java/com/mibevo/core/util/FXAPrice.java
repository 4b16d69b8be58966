package com.mibevo.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A mutable decimal price: a long mantissa times ten to the minus scale, or NaN. Text that does
 * not read as a number, or does not fit, gives NaN. The rounding arguments are the
 * java.math.BigDecimal rounding numbers (6 is half even).
 */
public class FXAPrice {

	public static final short DEFAULT_PRECISION = 5;

	private static final int HALF_EVEN = 6;

	private long mantissa;
	private int scale;
	private boolean nan;

	public FXAPrice(long mantissa, short scale) {
		this.mantissa = mantissa;
		this.scale = scale;
	}

	/** Reads value at the scale of its fraction digits. */
	public FXAPrice(String value) {
		String v = value.trim();
		set(v, v.indexOf('.') < 0 ? 0 : v.length() - v.indexOf('.') - 1, HALF_EVEN);
	}

	public FXAPrice(String value, int scale) {
		set(value, scale, HALF_EVEN);
	}

	public static FXAPrice createFXAPrice(long mantissa, short scale) {
		return new FXAPrice(mantissa, scale);
	}

	/** Reads value at the given scale, rounding as BigDecimal's rounding number says. */
	public FXAPrice set(String value, int scale, int rounding) {
		try {
			BigDecimal d = new BigDecimal(value.trim()).setScale(scale, RoundingMode.valueOf(rounding));
			this.mantissa = d.unscaledValue().longValueExact();
			this.scale = scale;
			this.nan = false;
		} catch (RuntimeException e) {
			this.scale = scale;
			this.nan = true;
		}
		return this;
	}

	public FXAPrice negate() {
		mantissa = -mantissa;
		return this;
	}

	public boolean isNaN() {
		return nan;
	}

	/** Plain decimal with scale fraction digits, or NaN. */
	@Override
	public String toString() {
		return nan ? "NaN" : BigDecimal.valueOf(mantissa, scale).toPlainString();
	}
}
