/*
 * Stores a date as an int count of epoch days and changes it in place, so callers can step a date
 * day by day and convert it to a LocalDate or an SQL date.
 */
package com.mibevo.core.options;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * A calendar date as a count of days since 1970-01-01; 0 stands for no date (invalid).
 */
public class DiscreteDate implements Comparable<DiscreteDate> {

	private int dayCount;

	/** No date. */
	public DiscreteDate() {
	}

	public DiscreteDate(int dayCount) {
		this.dayCount = dayCount;
	}

	public DiscreteDate(DiscreteDate other) {
		this.dayCount = other.dayCount;
	}

	public DiscreteDate(LocalDate date) {
		// toEpochDay returns a long, and the cast narrows it to the int that the rest of the class
		// uses.
		this.dayCount = (int) date.toEpochDay();
	}

	public boolean isValid() {
		// Only positive counts are valid, so 1970-01-01 and any earlier date count as no date.
		return dayCount > 0;
	}

	public int getDayCount() {
		return dayCount;
	}

	public DiscreteDate set(DiscreteDate other) {
		dayCount = other.dayCount;
		return this;
	}

	/**
	 * A negative argument moves the date forward: decrementInPlace(-1) on day 100 gives day 101.
	 */
	public DiscreteDate decrementInPlace(int days) {
		dayCount -= days;
		return this;
	}

	public LocalDate asLocalDate() {
		return LocalDate.ofEpochDay(dayCount);
	}

	public java.sql.Date asSqlDate() {
		return java.sql.Date.valueOf(asLocalDate());
	}

	/** Exactly -1, 0 or 1. */
	@Override
	public int compareTo(DiscreteDate other) {
		return Integer.signum(Integer.compare(dayCount, other.dayCount));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DiscreteDate && ((DiscreteDate) o).dayCount == dayCount;
	}

	@Override
	public int hashCode() {
		return dayCount;
	}

	/** yyyyMMdd, or empty for no date. */
	@Override
	public String toString() {
		return isValid() ? asLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE) : "";
	}
}
