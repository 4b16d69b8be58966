package com.mibevo.core.applications.poms4db2.helpers;

import java.text.SimpleDateFormat;
import java.util.Collections;

/**
 * The poms4db date forms, with the GMT deal time to the millisecond in Timestamp.valueOf's layout,
 * and the placeholders of a column list.
 */
public class DBHelper extends com.mibevo.core.applications.poms4db.helpers.DBHelper {

	public static final SimpleDateFormat DealDateTimeFormat = gmt("yyyy-MM-dd HH:mm:ss.SSS");

	/** One "?" per comma-separated column name: "A, B" gives "?, ?". */
	public static String getColPlaceholders(String cols) {
		return String.join(", ", Collections.nCopies(cols.split(",").length, "?"));
	}
}
