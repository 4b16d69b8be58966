package com.mibevo.core.oms2.util;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Fixing times as orders carry them (the ATDL parameter, HH:mm local) and as the trade tables keep
 * them (HHmm).
 */
public class FixingOrderUtils {

	public static final String atdlFixingTimePattern = "HH:mm";

	private static final DateTimeFormatter pomsTimeFormat = DateTimeFormatter.ofPattern("HHmm");

	/** The time read with pattern, as HHmm; null for null. */
	public static String convertToPOMSTimeFormat(String pattern, String time) {
		return time == null ? null : LocalTime.parse(time, DateTimeFormatter.ofPattern(pattern)).format(pomsTimeFormat);
	}
}
