package com.mibevo.core.options;

import com.mibevo.core.busutils.GeneralTenor;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * A currency pair and its dates: today (the pair's calendar, else DEFAULT), spot two business days
 * on, and tenors from spot rolled forward to a business day. A business day is a weekday that is
 * a holiday in neither currency. The trading day ends at 17:00 New York.
 */
public class CurrencyPair {

	private static final int SPOT_LAG = 2;
	private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

	private final Currency ccy1;
	private final Currency ccy2;
	private final boolean normalized;
	private final CurrencyDataProvider data;

	public CurrencyPair(Currency ccy1, Currency ccy2, boolean normalized, CurrencyDataProvider data) {
		this.ccy1 = ccy1;
		this.ccy2 = ccy2;
		this.normalized = normalized;
		this.data = data;
	}

	public Currency getCcy1() {
		return ccy1;
	}

	public Currency getCcy2() {
		return ccy2;
	}

	/** Whether the pair is quoted in this order in the market. */
	public boolean isNormalized() {
		return normalized;
	}

	public String getName() {
		return ccy1.getName() + ccy2.getName();
	}

	/** Today in the calendar of the pair as the market quotes it, else DEFAULT. */
	public DiscreteDate getTodayDate() {
		DiscreteDate today = data.getTodayDate(normalized ? getName() : ccy2.getName() + ccy1.getName());
		return today.isValid() ? today : data.getTodayDate("DEFAULT");
	}

	/** The end of today's trading day, in milliseconds. */
	public long getEndOfToday() {
		return getTodayDate().asLocalDate().atTime(LocalTime.of(17, 0)).atZone(NEW_YORK).toInstant().toEpochMilli();
	}

	public boolean isBusinessDay(DiscreteDate date) {
		DayOfWeek day = date.asLocalDate().getDayOfWeek();
		return day != DayOfWeek.SATURDAY && day != DayOfWeek.SUNDAY && !data.isHoliday(ccy1.getName(), date)
				&& !data.isHoliday(ccy2.getName(), date);
	}

	public DiscreteDate getSpotDate(DiscreteDate tradeDate) {
		DiscreteDate date = new DiscreteDate(tradeDate);
		for (int n = 0; n < SPOT_LAG;)
			if (isBusinessDay(date.decrementInPlace(-1)))
				n++;
		return date;
	}

	/** The settlement date of the tenor for a trade on tradeDate. */
	public DiscreteDate getSettleDate(DiscreteDate tradeDate, GeneralTenor tenor) {
		LocalDate spot = getSpotDate(tradeDate).asLocalDate();
		switch (tenor.getUnit()) {
		case DAY:
			spot = spot.plusDays(tenor.getCount());
			break;
		case WEEK:
			spot = spot.plusWeeks(tenor.getCount());
			break;
		case MONTH:
			spot = spot.plusMonths(tenor.getCount());
			break;
		case YEAR:
			spot = spot.plusYears(tenor.getCount());
			break;
		default:
		}
		DiscreteDate date = new DiscreteDate(spot);
		while (!isBusinessDay(date))
			date.decrementInPlace(-1);
		return date;
	}

	@Override
	public String toString() {
		return getName();
	}
}
