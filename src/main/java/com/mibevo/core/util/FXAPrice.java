package com.mibevo.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A mutable decimal price with a scale (its number of fraction digits), or NaN. Text that does
 * not read as a number gives NaN, and NaN stays NaN through arithmetic. The in-place operations
 * return this. add and subtract keep the larger scale; multiply and divide keep this one's,
 * rounding half even. The rounding arguments are java.math.BigDecimal's rounding numbers (6 is
 * half even).
 */
public class FXAPrice implements Comparable<FXAPrice>, Cloneable {

	public static final short DEFAULT_PRECISION = 5;

	/** Zero; shared, so never to be changed. */
	public static final FXAPrice FXAPRICE_ZERO = new FXAPrice();

	private static final int HALF_EVEN = 6;

	private BigDecimal value;

	/** Zero. */
	public FXAPrice() {
		value = BigDecimal.ZERO;
	}

	public FXAPrice(long mantissa, short scale) {
		value = BigDecimal.valueOf(mantissa, scale);
	}

	/** Reads value at the scale of its fraction digits. */
	public FXAPrice(String value) {
		String v = value.trim();
		set(v, v.indexOf('.') < 0 ? 0 : v.length() - v.indexOf('.') - 1, HALF_EVEN);
	}

	public FXAPrice(String value, int scale) {
		set(value, scale, HALF_EVEN);
	}

	public FXAPrice(String value, int scale, int rounding) {
		set(value, scale, rounding);
	}

	private FXAPrice(BigDecimal value) {
		this.value = value;
	}

	public static FXAPrice createFXAPrice(long mantissa, short scale) {
		return new FXAPrice(mantissa, scale);
	}

	/** a times b at the scale, as a new price. */
	public static FXAPrice multiply(FXAPrice a, FXAPrice b, int scale) {
		return new FXAPrice(a.value == null || b.value == null ? null
				: a.value.multiply(b.value).setScale(scale, RoundingMode.HALF_EVEN));
	}

	/** A clone of src when dst is null, else dst set to src. */
	public static FXAPrice copyToOrClone(FXAPrice src, FXAPrice dst) {
		return dst == null ? src.clone() : dst.set(src);
	}

	/** Reads value at the given scale, rounding as BigDecimal's rounding number says. */
	public FXAPrice set(String value, int scale, int rounding) {
		try {
			this.value = new BigDecimal(value.trim()).setScale(scale, RoundingMode.valueOf(rounding));
		} catch (RuntimeException e) {
			this.value = null;
		}
		return this;
	}

	public FXAPrice set(FXAPrice other) {
		value = other.value;
		return this;
	}

	public FXAPrice setNaN() {
		value = null;
		return this;
	}

	public FXAPrice setScale(int scale, int rounding) {
		if (value != null)
			value = value.setScale(scale, RoundingMode.valueOf(rounding));
		return this;
	}

	public FXAPrice add(FXAPrice other) {
		value = value == null || other.value == null ? null : value.add(other.value);
		return this;
	}

	public FXAPrice subtract(FXAPrice other) {
		value = value == null || other.value == null ? null : value.subtract(other.value);
		return this;
	}

	public FXAPrice multiply(FXAPrice other) {
		value = value == null || other.value == null ? null
				: value.multiply(other.value).setScale(value.scale(), RoundingMode.HALF_EVEN);
		return this;
	}

	/** Division by zero gives NaN. */
	public FXAPrice divide(FXAPrice other) {
		value = value == null || other.value == null || other.value.signum() == 0 ? null
				: value.divide(other.value, value.scale(), RoundingMode.HALF_EVEN);
		return this;
	}

	public FXAPrice negate() {
		if (value != null)
			value = value.negate();
		return this;
	}

	/** The absolute value, as a new price. */
	public FXAPrice abs() {
		return new FXAPrice(value == null ? null : value.abs());
	}

	public boolean isNaN() {
		return value == null;
	}

	public boolean isZero() {
		return value != null && value.signum() == 0;
	}

	public boolean isPositive() {
		return value != null && value.signum() > 0;
	}

	public boolean isNegative() {
		return value != null && value.signum() < 0;
	}

	public double doubleValue() {
		return value == null ? Double.NaN : value.doubleValue();
	}

	public int getScale() {
		return value == null ? 0 : value.scale();
	}

	/** Numeric order; NaN sorts last. */
	@Override
	public int compareTo(FXAPrice other) {
		if (value == null || other.value == null)
			return value == null ? (other.value == null ? 0 : 1) : -1;
		return value.compareTo(other.value);
	}

	/** The same number, whatever the scales: 1.10 equals 1.1. */
	public boolean equalsTo(FXAPrice other) {
		return other != null && compareTo(other) == 0;
	}

	/** The same number at the same scale, or both NaN. */
	@Override
	public boolean equals(Object o) {
		return o instanceof FXAPrice && java.util.Objects.equals(value, ((FXAPrice) o).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	@Override
	public FXAPrice clone() {
		return new FXAPrice(value);
	}

	/** Plain decimal with scale fraction digits, or NaN. */
	@Override
	public String toString() {
		return value == null ? "NaN" : value.toPlainString();
	}
}
