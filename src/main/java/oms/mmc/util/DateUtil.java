/*
 * Formats epoch milliseconds as date text, parses "yyyy-MM-dd" text back into milliseconds, and
 * builds localized Gregorian and lunar date labels. The lunar and calendar methods take 1-based
 * month and day numbers and use them to pick names from Android string-array resources. They then
 * fill a format string resource with the year, month and day, in that order. No state is kept
 * between calls.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import oms.mmc.R;

public class DateUtil {

	/**
	 * Pattern shared by the default formatter and by getFormatMillisTime, so text from one can be
	 * parsed by the other.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * A fresh SimpleDateFormat on each call means no formatter is shared between threads; it uses
	 * the default time zone, so one instant can give different days on devices in different zones.
	 */
	public static String getFormatDateString(long timeInMs) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date date = new Date(timeInMs);
		String resultString = null;
		try {
			resultString = sdf.format(date);
		} catch (Exception e) {
		}
		return resultString;
	}

	/**
	 * The constructor sits outside the try, so an invalid pattern throws IllegalArgumentException
	 * to the caller instead of returning null.
	 */
	public static String getFormatDateString(long timeInMs, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(timeInMs);
		String resultString = null;
		try {
			resultString = sdf.format(date);
		} catch (Exception e) {
		}
		return resultString;
	}

	/**
	 * Today's local date as eight digits with no separators: four for the year, then two each for
	 * month and day.
	 */
	public static String getFormatDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(System.currentTimeMillis());
		String resultString = null;
		try {
			resultString = sdf.format(date);
		} catch (Exception e) {
		}
		return resultString;
	}

	/**
	 * Yields local midnight of the parsed day, or 0 when the text cannot be parsed; a null
	 * argument is not a ParseException and propagates.
	 */
	public static long getFormatMillisTime(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date date = null;
		Calendar calendar = null;
		long time = 0;
		try {
			date = sdf.parse(dateString);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			time = calendar.getTimeInMillis(); // 毫秒
		} catch (ParseException e) {
		}
		return time;
	}

	public static String getFormatDateString(int year, int month, int day) {
		// Zero-pads only up to the minimum width and never truncates, so a five-digit year stays
		// five digits.
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	/**
	 * Month and day are 1-based indexes into the resource arrays, so 0 or a value past the array's
	 * end throws ArrayIndexOutOfBoundsException; isLeapMonth selects the leap-month name array
	 * instead of the regular one.
	 */
	public static String getFormatLunarDateString(Context context, int year,
			int monthOfYear, int dayOfMonth, boolean isLeapMonth) {
		String month = null;
		if (isLeapMonth) {
			month = context.getResources().getStringArray(
					R.array.oms_mmc_leap_month)[monthOfYear - 1];
		} else {
			month = context.getResources().getStringArray(
					R.array.oms_mmc_lunar_month)[monthOfYear - 1];
		}
		String day = context.getResources().getStringArray(
				R.array.oms_mmc_lunar_day)[dayOfMonth - 1];
		return context.getString(R.string.oms_mmc_date_lunar_format, year,
				month, day);
	}

	public static String getFormatLunarDateString(Context context, int year,
			int monthOfYear, int dayOfMonth, int time, boolean isLeapMonth) {
		Resources res = context.getResources();

		String month = null;
		if (isLeapMonth) {
			month = res
					.getStringArray(R.array.oms_mmc_leap_month)[monthOfYear - 1];
		} else {
			month = res
					.getStringArray(R.array.oms_mmc_lunar_month)[monthOfYear - 1];
		}
		String day = res.getStringArray(R.array.oms_mmc_lunar_day)[dayOfMonth - 1];
		String timeString = null;
		String[] times = res.getStringArray(R.array.oms_mmc_time);
		// A time of 0 reads slot 13 and any other value reads its own slot, so this method never
		// reads slot 0; for example, time 5 reads times[5].
		if (time == 0) {
			timeString = times[13];
		} else {
			timeString = times[time];
		}
		// The time text is appended after the formatted date, not passed to the format string.
		return context.getString(R.string.oms_mmc_date_lunar_format, year,
				month, day)
				+ timeString;
	}

	public static String getFormatCalendarDateString(Context context, int year,
			int monthOfYear, int dayOfMonth) {
		int formatId = R.string.oms_mmc_date_calendar_format;
		String month = "";
		// A month outside 1..12 leaves the month name empty instead of throwing, while the day is
		// printed as a plain number.
		if (monthOfYear >= 1 && monthOfYear <= 12) {
			month = context.getResources().getStringArray(
					R.array.oms_mmc_calendar_month)[monthOfYear - 1];
		}
		String day = String.valueOf(dayOfMonth);
		return context.getString(formatId, year, month, day);
	}

	public static String getFormatCalendarDateString(Context context, int year,
			int monthOfYear, int dayOfMonth, int time) {
		int formatId = R.string.oms_mmc_date_calendar_format2;
		String month = "";
		if (monthOfYear >= 1 && monthOfYear <= 12) {
			month = context.getResources().getStringArray(
					R.array.oms_mmc_calendar_month)[monthOfYear - 1];
		}
		String day = String.valueOf(dayOfMonth);
		// Uses the second format resource, which takes the int time as a fourth argument.
		return context.getString(formatId, year, month, day, time);
	}

}
