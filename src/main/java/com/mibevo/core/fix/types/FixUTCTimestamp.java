/*
 * Formats and parses FIX timestamps in GMT, to the second or to the millisecond, and dates as
 * yyyyMMdd in GMT or New York time. Every method reuses the one Date and the SimpleDateFormat
 * fields. parse(time, ffmt) and format(time, ffmt) swap the main formatter's pattern for a single
 * call, so concurrent calls on one instance would interfere.
 */
package com.mibevo.core.fix.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FixUTCTimestamp {
	private static final String fixTimeFmt = "yyyyMMdd-HH:mm:ss";
	private static final String fixTimeFmtMillies = "yyyyMMdd-HH:mm:ss.SSS";
	/**
	 * Length 24: the millisecond pattern's 21 characters plus three more for six fractional
	 * digits; the seconds pattern is 17 characters.
	 */
	private static final int microTimeFormatLength = fixTimeFmtMillies.length() + 3;
	private static final String fixDateFmt = "yyyyMMdd";
	private static final String GMT = "GMT";
	private static final String New_York = "America/New_York";
	private static final TimeZone GMT_ZONE = TimeZone.getTimeZone(GMT);
	private static final TimeZone NY_ZONE = TimeZone.getTimeZone(New_York);

	private Date date = new Date();
	private SimpleDateFormat fmtGMT;
	private SimpleDateFormat datefmtGMT;
	private SimpleDateFormat datefmtLocal;
	private boolean useMillies;
	

	public FixUTCTimestamp(boolean useMillies)
	{
		this.useMillies = useMillies;
		fmtGMT = new SimpleDateFormat((useMillies) ? fixTimeFmtMillies: fixTimeFmt);
		// FIX timestamps are formatted in GMT
		fmtGMT.setTimeZone(GMT_ZONE);
		
		datefmtGMT = new SimpleDateFormat(fixDateFmt);
		datefmtGMT.setTimeZone(GMT_ZONE);
		
		datefmtLocal = new SimpleDateFormat(fixDateFmt);
		datefmtLocal.setTimeZone(NY_ZONE);
	}
	
	/**
	 * Reads the date as midnight New York time and returns epoch milliseconds.
	 */
	public long parseDate(String date) throws ParseException
	{
		Date d = datefmtLocal.parse(date);
		return d.getTime();
	}
	
	/**
	 * Chooses a pattern by input length: a 17-character value is read to the second, a
	 * 21-character one to the millisecond, and a 24-character one with six fractional digits is
	 * cut to milliseconds; anything else goes to the configured pattern.
	 */
	public long parse(String time) throws ParseException
	{
		// incoming timestamps might not be in the currently configured format
		if (useMillies)
		{
			if (time.length() == fixTimeFmt.length())
			{
				return parse(time, fixTimeFmt);
			}
			// Six fractional digits are cut to three, as in the branch below.
			else if (time.length() == microTimeFormatLength && time.lastIndexOf('.') + 7 == microTimeFormatLength)
				time = time.substring(0, microTimeFormatLength - 3);
		}
		else
		{
			if (time.length() == fixTimeFmtMillies.length())
			{
				return parse(time, fixTimeFmtMillies);
			}
			else if (time.length() == microTimeFormatLength)
			{
				int index = time.lastIndexOf('.');
				if (index+7 == microTimeFormatLength)
				{
					String timeInMilli = time.substring(0,index+4);
					return parse(timeInMilli, fixTimeFmtMillies);
				}
			}
		}
		
		return fmtGMT.parse(time).getTime();
	}


	public long parse(String time, String ffmt) throws ParseException
	{
		String oldFmt = fmtGMT.toPattern();
		fmtGMT.applyPattern(ffmt);
		try
		{
			return fmtGMT.parse(time).getTime();
		}
		finally
		{
			// Restored in finally so that a failed parse does not leave the temporary pattern in
			// place.
			fmtGMT.applyPattern(oldFmt);
		}
	}
	
	public String format(long time, String ffmt){
		String oldFmt = fmtGMT.toPattern();
		
		fmtGMT.applyPattern(ffmt);
		date.setTime(time);
		String fmtTime = fmtGMT.format(date);
		fmtGMT.applyPattern(oldFmt);
		return fmtTime;
	}
	
	public String format(long time){
		date.setTime(time);
		return fmtGMT.format(date);
	}
	
	public String formatDate(long time){
		date.setTime(time);
		return datefmtGMT.format(date);
	}
	
	/**
	 * Uses New York time, so near midnight it can name a different day from formatDate for the
	 * same instant.
	 */
	public String formatDateLocal(long time)
	{
		date.setTime(time);
		return datefmtLocal.format(date);
	}
	
	public void useMillies(boolean useMillies)
	{
		this.useMillies = useMillies;
		fmtGMT.applyPattern((useMillies) ? fixTimeFmtMillies: fixTimeFmt);			
	}
	
	
	public static TimeZone getGMTTimeZone()
	{
		return GMT_ZONE;
	}
	
	public static TimeZone getLocalTimeZone()
	{
		return NY_ZONE;
	}

 }
