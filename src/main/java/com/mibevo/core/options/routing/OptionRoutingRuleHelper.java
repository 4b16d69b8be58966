/*
 * Shared helpers for routing criteria: the wildcard token that marks a rule field as unrestricted,
 * conversions between a time of day and seconds since midnight, and evaluators that apply a
 * comparison Operator to ints, doubles or Comparable values. Each evaluator throws
 * IllegalArgumentException for an operator outside the set it handles, so a binary operator cannot
 * be used where a range operator is expected, or the reverse.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.util.Operator;

import java.util.Calendar;

public class OptionRoutingRuleHelper {

	public static final String WILDCARD = "*";
	
	/**
	 * Gives seconds since midnight; for example, 9, 30, 15 gives (9*60+30)*60+15 = 34215.
	 */
	public static int toSeconds(int hourOfDay, int minute, int second) {
		return ((hourOfDay * 60 + minute) * 60 + second);
	}
	/**
	 * Get current time of day in seconds
	 */
	public static int getSecondsInTheDay() {

		// Reads the clock in the default time zone, so the result depends on the host setup.
		Calendar cal = Calendar.getInstance();
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		return toSeconds(hourOfDay, minute, second);

	}

	public static String toHHmmTimeString(int secondsInTheDay) {
		// Seconds are dropped: 34215 gives 9 hours and a remainder of 1815, which is 30 minutes,
		// so the result is "09:30".
		int hoursOfDay = secondsInTheDay / 3600;
		int minsAndSeconds = secondsInTheDay % 3600;
		int minutes = minsAndSeconds / 60;
		// zero-padded so the result can be read back by parseHHmmTimeToSeconds
		return String.format("%02d:%02d", hoursOfDay, minutes);
	}

	public static int parseHHmmTimeToSeconds(String timeStr) {
		// Only the exact five-character form passes, so "9:30" is rejected while "09:30" gives
		// 34200; non-numeric parts throw NumberFormatException.
		if (timeStr == null || timeStr.length() != 5) {
			throw new IllegalArgumentException("Invalid HH:mm time: " + timeStr);
		}
		String parts[] = timeStr.split(":");
		if (parts != null && parts.length == 2) {
			int hourOfDay = Integer.parseInt(parts[0]);
			int minute = Integer.parseInt(parts[1]);
			int second = 0;
			return toSeconds(hourOfDay, minute, second);
		} else {
			throw new IllegalArgumentException("Invalid HH:mm time: " + timeStr);
		}
	}

	/**
	 * Evaluate:
	 * 
	 * operand1 binaryOperator operand2
	 */
	public static boolean evalIntExprWithBinaryOperator(int operand1,
			Operator operator, int operand2) {
		// Operators other than the six comparisons fall to default and throw.
		switch (operator) {
		case EQUALS:
			return (operand1 == operand2);
		case NOT_EQUALS:
			return (operand1 != operand2);
		case LESS_THAN:
			return (operand1 < operand2);
		case LESS_THAN_OR_EQUAL:
			return (operand1 <= operand2);
		case GREATER_THAN:
			return (operand1 > operand2);
		case GREATER_THAN_OR_EQUAL:
			return (operand1 >= operand2);
		default:
			throw new IllegalArgumentException(
					"Invalid Boolean Expression Binary Operator: " + operator);
		}
	}

	/**
	 * Evaluate:
	 * 
	 * operand1 binaryOperator operand2
	 */
	public static boolean evalDoubleExprWithBinaryOperator(double operand1,
			Operator operator, double operand2) {
		// Uses plain double comparison, so when either operand is NaN every case is false except
		// NOT_EQUALS.
		switch (operator) {
		case EQUALS:
			return (operand1 == operand2);
		case NOT_EQUALS:
			return (operand1 != operand2);
		case LESS_THAN:
			return (operand1 < operand2);
		case LESS_THAN_OR_EQUAL:
			return (operand1 <= operand2);
		case GREATER_THAN:
			return (operand1 > operand2);
		case GREATER_THAN_OR_EQUAL:
			return (operand1 >= operand2);
		default:
			throw new IllegalArgumentException(
					"Invalid Boolean Expression Binary Operator: " + operator);
		}
	}

	/**
	 * Evaluate:
	 * 
	 * operand1 TernaryOperator rangeMin AND rangeMax
	 */
	public static boolean evalDoubleExprWithTernaryOperator(double operand1,
			double rangeMin, double rangeMax, Operator operator) {
		// Both bounds are inclusive for BETWEEN_RANGE, and EXCLUDING_RANGE passes only values
		// strictly outside a bound. For example, 5 with a range of 1 to 5 is between and not
		// excluded.
		switch (operator) {
		case BETWEEN_RANGE:
			return (operand1 >= rangeMin && operand1 <= rangeMax);
		case EXCLUDING_RANGE:
			return (operand1 < rangeMin || operand1 > rangeMax);
		default:
			throw new IllegalArgumentException(
					"Invalid Boolean Expression Ternary Operator: " + operator);
		}
	}

	/**
	 * Evaluate:
	 * 
	 * operand1 binaryOperator operand2
	 */
	public static <T> boolean evalExprWithBinaryOperator(
			Comparable<T> operand1, Operator operator, T operand2) {
		// Ordering follows operand1's compareTo, so EQUALS means compareTo returns 0, which need
		// not agree with equals.
		switch (operator) {
		case EQUALS:
			return (operand1.compareTo(operand2) == 0);
		case NOT_EQUALS:
			return (operand1.compareTo(operand2) != 0);
		case LESS_THAN:
			return (operand1.compareTo(operand2) < 0);
		case LESS_THAN_OR_EQUAL:
			return (operand1.compareTo(operand2) <= 0);
		case GREATER_THAN:
			return (operand1.compareTo(operand2) > 0);
		case GREATER_THAN_OR_EQUAL:
			return (operand1.compareTo(operand2) >= 0);
		default:
			throw new IllegalArgumentException(
					"Invalid Boolean Expression Binary Operator: " + operator);
		}
	}

	/**
	 * Evaluate:
	 * 
	 * operand1 TernaryOperator rangeMin AND rangeMax
	 */
	public static <T> boolean evalExprWithTernaryOperator(
			Comparable<T> operand1, T rangeMin, T rangeMax, Operator operator) {
		// Uses the same inclusive bounds as the double version, judged by compareTo against
		// rangeMin and rangeMax.
		switch (operator) {
		case BETWEEN_RANGE:
			return (operand1.compareTo(rangeMin) >= 0 && operand1
					.compareTo(rangeMax) <= 0);
		case EXCLUDING_RANGE:
			return (operand1.compareTo(rangeMin) < 0 || operand1
					.compareTo(rangeMax) > 0);
		default:
			throw new IllegalArgumentException(
					"Invalid Boolean Expression Ternary Operator: " + operator);
		}
	}
}
