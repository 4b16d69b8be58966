/*
 * Holds today's date for each calendar and turns it into a day count. decodeMessage reads a
 * message of type 21070 into a CurrencyDatesObj, kept when process accepts it, and encodeMessage
 * writes the calendar and date back. getTodayDate looks the calendar up by key and parses its
 * date. instance() builds the store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Today's trade date per calendar (DEFAULT, or a currency pair) as yyyyMMdd, keyed by calendar;
 * message 21070.
 */
public class CurrencyDates extends GenericRefDataBase<CurrencyDates.CurrencyDatesObj> {

	/**
	 * Name of the calendar row that is not tied to a currency pair.
	 */
	public static final String DEFAULT = "DEFAULT";

	private static CurrencyDates instanceobj;

	private CurrencyDates() {
		super("CurrencyDates");
	}

	public static CurrencyDates instance() {
		if (instanceobj == null)
			instanceobj = new CurrencyDates();
		return instanceobj;
	}

	/** Today in the calendar as days since 1970-01-01, or 0 when the calendar is unknown. */
	public int getTodayDate(String calendar) {
		CurrencyDatesObj obj = get(calendar);
		// The yyyyMMdd text is parsed with BASIC_ISO_DATE and counted in days from 1970-01-01,
		// e.g. 19700102 gives 1 and 20000101 gives 10957. A missing row or date gives 0, the same
		// as 1970-01-01 itself, and text in any other form throws DateTimeParseException.
		return obj == null || obj.todayDate == null ? 0
				: (int) java.time.LocalDate.parse(obj.todayDate, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).toEpochDay();
	}

	@Override
	public CurrencyDatesObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21070)
			return null;
		CurrencyDatesObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5790:
				obj.calendar = intern(parser.valueAsString());
				break;
			case 5791:
				obj.todayDate = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		CurrencyDatesObj obj = (CurrencyDatesObj) refobj;
		builder.clear((short) 21070);
		builder.put((short) 5790, obj.calendar);
		builder.put((short) 5791, obj.todayDate);
		return true;
	}

	@Override
	public CurrencyDatesObj createObject() {
		return new CurrencyDatesObj();
	}

	@Override
	protected Class<CurrencyDatesObj> getStoredClass() {
		return CurrencyDatesObj.class;
	}

	public static class CurrencyDatesObj extends RefDataObj {
		private String calendar;
		private String todayDate;

		@Override
		public String key() {
			return calendar;
		}

		public String getCalendar() {
			return calendar;
		}

		public String getTodayDate() {
			return todayDate;
		}
	}
}
