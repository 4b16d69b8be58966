/*
 * Keeps holiday rows keyed by calendar and date, read from messages of type 21058, in a single
 * shared store that instance() creates on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * Holiday calendars, keyed calendar:date; message 21058.
 */
public class HolidayCalendars extends KeyedRefDataBase {

	private static HolidayCalendars instanceobj;

	private HolidayCalendars() {
		super("HolidayCalendars", 21058);
	}

	public static HolidayCalendars instance() {
		if (instanceobj == null)
			instanceobj = new HolidayCalendars();
		return instanceobj;
	}
}
