package com.mibevo.core.applications.poms4db.helpers;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The GMT text forms in which the trade helpers bind dates: the deal time as TO_DATE's
 * 'YYYY-MM-DD HH24:MI:SS', and days as yyyyMMdd.
 */
public class DBHelper {

	public static final SimpleDateFormat DealDateFormat = gmt("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat TradeDateFormat = gmt("yyyyMMdd");
	public static final SimpleDateFormat DealDateYYYYMMDDFormat = gmt("yyyyMMdd");

	protected static SimpleDateFormat gmt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
