/*
 * Converts between Gregorian dates and lunar dates by counting days from lunar 1900-01-01, using
 * LUNAR_INFO for each lunar year's month lengths and leap month. solarToLundar turns a date into a
 * day offset and walks through years and then months, subtracting their lengths; lundarToSolar
 * adds the same lengths and adds the sum to 1900-01-31. The two day-count methods compare
 * wall-clock time, so zone and daylight-saving shifts don't change the count.
 */
package oms.mmc.numerology;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 公历与农历互相转换（1900年正月初一 至 2100年腊月），以及两个日期之间的天数。
 * 月份编码：1~12 为普通月，闰月为 月份 + 12（如闰二月为 14）。
 */
public class LunarCalendarConvert {
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 每年的农历数据：低 4 位为闰月（0 为无闰月）；第 4~15 位依次为 1~12 月的大小（1 为大月 30 天，0 为小月 29 天，
     * 正月在最高位）；第 16 位为闰月的大小。
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520                                                                                    // 2100
    };

    /** 1900年正月初一（公历1900-01-31）距 1970-01-01 的天数 */
    private static final long BASE_EPOCH_DAY = -25537;

    /**
     * 公历转农历
     *
     * @param solar 公历日期（取其年月日时）
     * @return 农历对象，月份为月份编码（闰月 + 12）
     */
    public static Lunar solarToLundar(Calendar solar) {
        // The fields are read in the calendar's own time zone and then rebuilt in UTC by epochDay,
        // so offset is a whole count of days, 0 on 1900-01-31.
        long offset = epochDay(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH)) - BASE_EPOCH_DAY;
        if (offset < 0) {
            throw new IllegalArgumentException("date before lunar 1900-01-01: " + solar.getTime());
        }
        int year = MIN_YEAR;
        // Subtracts whole lunar years until offset falls inside the current year, leaving year as
        // the lunar year and offset as the 0-based day within it.
        for (int days = getLunarYearDays(year); offset >= days; days = getLunarYearDays(++year)) {
            offset -= days;
            // The check comes after subtracting, so any day within lunar 2100 passes and only a
            // day past its end throws, before year can leave the table.
            if (year == MAX_YEAR) {
                throw new IllegalArgumentException("date after lunar " + MAX_YEAR + ": " + solar.getTime());
            }
        }
        int leap = getLunarLeapMonth(year);
        int month = 1;
        boolean isLeap = false;
        // Months are visited in calendar order, with the leap month right after the normal month
        // of the same number: with leap = 4 the order is 1, 2, 3, 4, leap 4, 5 and so on. The loop
        // ends because offset is less than the year's total.
        while (true) {
            int days = isLeap ? getLunarLeapDays(year) : getLunarMonthDays(year, month);
            if (offset < days) {
                break;
            }
            offset -= days;
            // isLeap is set only after passing the normal month equal to leap; after the leap
            // month it is cleared and month moves on.
            if (!isLeap && month == leap) {
                isLeap = true;
            } else {
                isLeap = false;
                month++;
            }
        }
        Lunar lunar = new Lunar();
        // offset is 0-based, so adding 1 gives the day of the month; a clone of solar is passed
        // rather than the caller's own instance.
        lunar.set((Calendar) solar.clone(), year, isLeap ? month + 12 : month, (int) offset + 1,
                Lunar.getLunarTime(solar.get(Calendar.HOUR_OF_DAY)));
        return lunar;
    }

    /**
     * 农历转公历
     *
     * @param year  农历年
     * @param month 农历月，1~12；大于 12 为闰月（闰月 + 12）
     * @param day   农历日
     * @return 公历日期（当天 0 点）
     */
    public static Calendar lundarToSolar(int year, int month, int day) {
        if (year < MIN_YEAR || year > MAX_YEAR) {
            throw new IllegalArgumentException("lunar year out of range: " + year);
        }
        long offset = 0;
        // Sums the whole lunar years before the target year; the range check above keeps every y
        // inside the table.
        for (int y = MIN_YEAR; y < year; y++) {
            offset += getLunarYearDays(y);
        }
        int leap = getLunarLeapMonth(year);
        boolean isLeap = month > 12;
        int m = isLeap ? month - 12 : month;
        // Each normal month before m is added, plus the leap month right after it when i equals
        // leap: with leap = 2 and month = 3 this adds month 1, month 2 and leap month 2.
        for (int i = 1; i < m; i++) {
            offset += getLunarMonthDays(year, i);
            if (i == leap) {
                offset += getLunarLeapDays(year);
            }
        }
        // A leap month comes after the normal month of the same number: month 14 with leap = 2
        // adds month 1 in the loop, then month 2 here, then day - 1.
        if (isLeap && m == leap) {
            // 闰月紧跟在同名的普通月之后
            offset += getLunarMonthDays(year, m);
        }
        offset += day - 1;

        // Day 0 is 1900-01-31 at midnight in the default time zone, so lundarToSolar(1900, 1, 1)
        // returns that date; Calendar.add rolls months and years as needed.
        Calendar cal = new GregorianCalendar(1900, Calendar.JANUARY, 31);
        cal.add(Calendar.DATE, (int) offset);
        return cal;
    }

    /**
     * 农历某年的闰月
     *
     * @return 闰几月，1~12；没有闰月为 0
     */
    public static int getLunarLeapMonth(int year) {
        if (year < MIN_YEAR || year > MAX_YEAR) {
            return 0;
        }
        // The low 4 bits hold the leap month.
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    /**
     * 农历某年闰月的天数
     *
     * @return 29 或 30；没有闰月为 0
     */
    public static int getLunarLeapDays(int year) {
        if (getLunarLeapMonth(year) == 0) {
            return 0;
        }
        // Bit 16 (0x10000) gives the length of the leap month.
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    /**
     * 农历某年某月（普通月）的天数
     *
     * @param month 1~12
     * @return 29 或 30；月份或年份不在范围内为 -1
     */
    public static int getLunarMonthDays(int year, int month) {
        if (year < MIN_YEAR || year > MAX_YEAR || month < 1 || month > 12) {
            return -1;
        }
        // Month 1 tests 0x10000 >> 1 = 0x8000 (bit 15) and month 12 tests 0x10 (bit 4).
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /**
     * 农历某年的总天数（含闰月）
     */
    private static int getLunarYearDays(int year) {
        // Its callers here pass only years in range, so each getLunarMonthDays call returns 29 or
        // 30, never -1.
        int days = getLunarLeapDays(year);
        for (int m = 1; m <= 12; m++) {
            days += getLunarMonthDays(year, m);
        }
        return days;
    }

    /**
     * 两个时间之间经过的整天数（按当地时间，不足一天的部分舍去；end 早于 start 时为负）
     */
    public static long daysBetween(Calendar start, Calendar end) {
        // floorDiv rounds negative differences down: from 10:00 Jan 1 to 09:00 Jan 3 is 47 hours,
        // giving 1, and the reverse gives -2.
        return floorDiv(localMillis(end) - localMillis(start), DAY_MILLIS);
    }

    /**
     * 从 start 到 end 还有几天（按当地时间，不足一天的部分也算一天；end 早于 start 时为负或 0）
     */
    public static long daysAccurateBetween(Calendar start, Calendar end) {
        // Takes the ceiling by negating the floor of the reversed difference: the same 47 hours
        // give -floorDiv(-47h, 24h) = 2, and the reverse gives -1.
        return -floorDiv(localMillis(start) - localMillis(end), DAY_MILLIS);
    }

    /** 当地时钟的毫秒值，使时区或夏令时的变化不影响天数 */
    private static long localMillis(Calendar cal) {
        // Across a spring-forward change, two local midnights are 23 real hours apart; adding
        // DST_OFFSET makes that 24 local hours, so the count stays 1.
        return cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    }

    private static long floorDiv(long x, long y) {
        long q = x / y;
        // Java's / truncates toward zero, so 1 is subtracted when there is a remainder and the
        // signs differ: -1 / 86400000 gives 0, while floorDiv gives -1.
        return (x % y != 0 && ((x < 0) != (y < 0))) ? q - 1 : q;
    }

    /** 公历日期距 1970-01-01 的天数（month 从 0 开始） */
    private static long epochDay(int year, int month, int day) {
        // UTC has no offset and clear() zeroes the time fields, so the millis are an exact
        // multiple of a day for any date, including the negative values before 1970.
        GregorianCalendar cal = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month, day);
        return floorDiv(cal.getTimeInMillis(), DAY_MILLIS);
    }
}
