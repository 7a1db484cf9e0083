/*
 * Finds the instant of a solar term by solving for the Julian day when the sun's apparent
 * longitude reaches 285° + 15° × pos, starting from an estimate in early January of the given
 * year. The result is shifted from dynamical time to universal time and returned as Unix
 * milliseconds, or as a Calendar in the default zone.
 */
package oms.mmc.numerology;

import java.util.Calendar;

/**
 * 二十四节气的时刻。位置 0 为小寒（太阳黄经 285°），每个位置加 15°：2 为立春，5 为春分，11 为夏至，23 为冬至。
 * 太阳视黄经按 Meeus《天文算法》第 25 章的低精度公式（误差约 0.01°，即十几分钟）。
 */
public class SolarTerm {
    private static final double J2000 = 2451545.0;
    private static final double JD_UNIX_EPOCH = 2440587.5;
    private static final double TROPICAL_YEAR = 365.2422;

    /**
     * 获得指定年某个节气的时间毫秒值
     *
     * @param year 公历年
     * @param pos  节气位置 [0-23]，0 为小寒
     */
    public static long getSolarTermTimeInMillis(int year, int pos) {
        // pos 2 gives (285 + 30) % 360 = 315, and pos 6 gives 15.
        double longitude = (285 + 15 * pos) % 360;
        // 小寒约在 1 月 5 日，之后每个节气约 15.2 天
        double jd = julianDay(year, 1, 5.5) + pos * TROPICAL_YEAR / 24;
        // Each pass moves jd by the angle still missing, at the mean rate of 360° per tropical
        // year, until the step is under 1e-7 days or 20 passes have run.
        for (int i = 0; i < 20; i++) {
            double diff = longitude - apparentLongitude(jd);
            // Wraps diff into [-180, 180): a target of 0 with an apparent 359.9 gives -359.9 and
            // floor(-0.4997) = -1, so diff becomes 0.1 and jd moves forward.
            diff -= 360 * Math.floor((diff + 180) / 360);
            double step = diff * TROPICAL_YEAR / 360;
            jd += step;
            if (Math.abs(step) < 1e-7) {
                break;
            }
        }
        jd -= deltaTSeconds(year) / 86400.0; // 力学时 -> 世界时
        // JD_UNIX_EPOCH is the Julian day of 1970-01-01 00:00 UTC, so the difference in days times
        // 86400000 gives epoch millis.
        return Math.round((jd - JD_UNIX_EPOCH) * 86400000.0);
    }

    /**
     * 获得指定年某个节气的时间（默认时区）
     */
    public static Calendar getSolarTermCalendar(int year, int pos) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(getSolarTermTimeInMillis(year, pos));
        return cal;
    }

    /** 太阳视黄经（度），jde 为儒略日（力学时） */
    private static double apparentLongitude(double jde) {
        double t = (jde - J2000) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
                + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        return lambda - 360 * Math.floor(lambda / 360);
    }

    /** 公历日期的儒略日（0 时为 .5） */
    private static double julianDay(int year, int month, double day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        // Example: julianDay(2000, 1, 1.5) treats January as month 13 of 1999 with b = -13 and
        // gives 2451545.0, which equals J2000.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** ΔT（力学时与世界时之差，秒）的近似值 */
    private static double deltaTSeconds(int year) {
        double u = (year - 1820) / 100.0;
        // For 2020, u = 2, so ΔT = -20 + 128 = 108 seconds.
        return -20 + 32 * u * u;
    }
}
