package com.nokia.wap.sdk.push;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateTime
{
	/**
	 * The trailing space is needed, because dateToString overwrites it with 'Z'.
	 */
	private static String FORMAT        = "yyyy-MM-dd HH:mm:ss ";
	private Calendar _calendar;
	private static SimpleDateFormat _sdf = new SimpleDateFormat(FORMAT);
	static {
		// SI dates are UTC, as the trailing 'Z' says.
		_sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	private static boolean _debug_on     = false;

	/**
	 * Converts Java date to a string
	 * @param jd java.Date date object to convert
	 * @return  date string
	 */
	static public String dateToString(Date jd)
	{
		// Indexes 10 and 19 are the two spaces in FORMAT, giving yyyy-MM-ddTHH:mm:ssZ; they only
		// line up while the year has four digits.
		StringBuffer sb = new StringBuffer(_sdf.format(jd));
		sb.setCharAt(10, 'T');
		sb.setCharAt(19, 'Z');

		return sb.toString();
	}
	private static void debugOut(String s)
	{
		if (_debug_on)
			System.out.println(s);
	}

	/**
	 * Converts datestring (in browser format) to a Java date using a GregorianCalendar.
	 * @param s date string to convert
	 * @return  java.Date object
	 * @throws  ParseException when literal date string is incorrect
	 *
	 */
	static public Date stringToDate(String s) throws ParseException
	{

		// Splitting on - T : Z accepts the form dateToString writes; tokens after the sixth are
		// ignored.
		StringTokenizer st = new StringTokenizer(s, "-T:Z");
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		try
		{
			year = Integer.parseInt(st.nextToken());
			// Calendar months count from 0, so a month field of 01 becomes 0.
			month = Integer.parseInt(st.nextToken()) - 1;
			day = Integer.parseInt(st.nextToken());
			hour = Integer.parseInt(st.nextToken());
			minute = Integer.parseInt(st.nextToken());
			second = Integer.parseInt(st.nextToken());
		}
		catch (NoSuchElementException ne)
		{
			// Fewer than six fields ends here; a non-numeric field ends in the catch below.
			throw new ParseException("Bad Date Format", 0);
		}
		catch (NumberFormatException nfe)
		{
			throw new ParseException("Bad Date Format", 0);
		}
		debugOut("\n\nDateTime.StringToDate()");
		debugOut("Year ".concat(String.valueOf(year)));
		debugOut("Month ".concat(String.valueOf(month)));
		debugOut("Day ".concat(String.valueOf(day)));
		debugOut("Hour ".concat(String.valueOf(hour)));
		debugOut("Minute ".concat(String.valueOf(minute)));
		debugOut("Second ".concat(String.valueOf(second)));

		// GregorianCalendar is lenient by default, so out-of-range fields roll over rather than
		// fail. The fields are UTC.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month, day, hour, minute, second);
		// The numeric arguments are Calendar field constants matching each label.
		debugOut("YEAR: ".concat(String.valueOf(cal.get(Calendar.YEAR))));
		debugOut("MONTH: ".concat(String.valueOf(cal.get(Calendar.MONTH))));
		debugOut("WEEK_OF_YEAR: ".concat(String.valueOf(cal.get(Calendar.WEEK_OF_YEAR))));
		debugOut("WEEK_OF_MONTH: ".concat(String.valueOf(cal.get(Calendar.WEEK_OF_MONTH))));
		debugOut("DATE: ".concat(String.valueOf(cal.get(Calendar.DATE))));
		debugOut("DAY_OF_MONTH: ".concat(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))));
		debugOut("DAY_OF_YEAR: ".concat(String.valueOf(cal.get(Calendar.DAY_OF_YEAR))));
		debugOut("DAY_OF_WEEK: ".concat(String.valueOf(cal.get(Calendar.DAY_OF_WEEK))));
		debugOut("DAY_OF_WEEK_IN_MONTH: ".concat(String.valueOf(cal.get(Calendar.DAY_OF_WEEK_IN_MONTH))));
		debugOut("AM_PM: ".concat(String.valueOf(cal.get(Calendar.AM_PM))));
		debugOut("HOUR: ".concat(String.valueOf(cal.get(Calendar.HOUR))));
		debugOut("HOUR_OF_DAY: ".concat(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))));
		debugOut("MINUTE: ".concat(String.valueOf(cal.get(Calendar.MINUTE))));
		debugOut("SECOND: ".concat(String.valueOf(cal.get(Calendar.SECOND))));
		return cal.getTime();
	}
}
