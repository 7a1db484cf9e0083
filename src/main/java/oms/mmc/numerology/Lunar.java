/*
 * Converts a date into Chinese lunar and sexagenary (60-cycle) terms. Static helpers compute
 * solar-term days and sexagenary indices, and turn numbers into localized text by indexing Android
 * string arrays. An instance comes from the package-private constructor and is filled by set,
 * which records the Gregorian fields from a Calendar and then derives the year, month, day and
 * hour cyclical indices in setupCyclicalData. Sexagenary values are indices 0 to 59 whose stem is
 * the value mod 10 and whose branch is the value mod 12. Solar months follow Calendar's zero-based
 * numbering, and lunar months above 12 mark a leap month.
 */
package oms.mmc.numerology;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

import oms.mmc.R;

/**
 * 阴历类，封装了阴历相关的日期：
 * 例如：
 * 1：阴历年、月、日、时
 * 2：干支年、月、日、时
 * 3：农历24节气的日期、时
 * 4：农历24节气的毫秒值
 */
public class Lunar implements Serializable {
    private int lunarMonth;             // 阴历月
    private int lunarDay;               // 阴历日
    private int lunarYear;              // 阴历年
    private int lunarTime;              // 阴历时
    /**
     * Cyclical fields hold 0-59 indices into the 60 cycle and stay 0 until setupCyclicalData runs
     * from set.
     */
    private int cyclicalYear = 0;       // 干支年
    private int cyclicalMonth = 0;      // 干支月
    private int cyclicalDay = 0;        // 干支日
    private int cyclicalTime = 0;       // 干支时

    private int solarDay;               // 公历天日
    /**
     * Zero-based as returned by Calendar.MONTH, so January is 0; toString adds one for display.
     */
    private int solarMonth;             // 公历月
    private int solarYear;              // 公历年
    private int solarHour;              // 公历时
    private int solarMinute;            // 公历分

    /**
     * True when the stored lunar month is above 12, which is the encoding used here for a leap
     * month.
     */
    private boolean isLeapYear;         // 是否是闰月
    /**
     * Set by setupCyclicalData when the date is in February on or after the day of solar term 2,
     * or in any later month; it selects both the cyclical year and the animal index.
     */
    private boolean isOverSpring;       // 是否已过立春

    private Calendar solar;             // 对应的公历

    /**
     * 获得指定年的某个节气的日期
     *
     * @param year 指定的年
     * @param pos  某个节气的位置[0-23]
     * @return 某个节气的日期
     */
    public static int getSolarTermDay(int year, int pos) {
        // The term's moment is read back through a Calendar in the default time zone and only its
        // day of month is returned, so the month is dropped; setupCyclicalData compares it with a
        // day in the month where it expects the term.
        long time = getSolarTermTimeInMillis(year, pos);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.DATE);
    }

    /**
     * 获得指定年的某个节气的时间毫秒值
     *
     * @param year 指定的年
     * @param pos  某个节气的位置[0-23]
     * @return 某个节气的时间毫秒值
     */
    public static long getSolarTermTimeInMillis(int year, int pos) {
        return SolarTerm.getSolarTermTimeInMillis(year, pos);
    }

    /**
     * 获得指定年的某个节气时间
     *
     * @param year 指定的年
     * @param pos  某个节气的位置[0-23]
     * @return 某个节气的时间Calendar
     */
    public static Calendar getSolarTermCalendar(int year, int pos) {
        return SolarTerm.getSolarTermCalendar(year, pos);
    }

    /**
     * 根据现在的时间获得阴历的对象
     *
     * @return 阴历对象
     */
    public static Lunar getInstance() {
        // Converts the current moment from the device clock in the default time zone.
        return LunarCalendarConvert.solarToLundar(Calendar.getInstance());
    }

    /**
     * 获得中文的干支字符串
     *
     * @param num 干支年
     * @return 干支字符串
     */
    public static String getCyclicalString(Context context, int num) {
        String[] tiangan = context.getResources().getStringArray(R.array.oms_mmc_tian_gan);
        String[] dizhi = context.getResources().getStringArray(R.array.oms_mmc_di_zhi);
        // Stem is num mod 10 and branch is num mod 12, so 38 joins stem entry 8 with branch entry
        // 2; num is expected to be non-negative because Java's % keeps the sign.
        return tiangan[getTianGanIndex(num)] + dizhi[getDiZhiIndex(num)];
    }

    /**
     * 获得中文的天干
     *
     * @param indexgan
     * @return
     */
    public static String getTianGanString(Context context, int indexgan) {
        String[] tiangan = context.getResources().getStringArray(R.array.oms_mmc_tian_gan);
        return tiangan[getTianGanIndex(indexgan)];
    }

    /**
     * 获得中文的地支
     *
     * @param indexdizhi
     * @return
     */
    public static String getDiZhiString(Context context, int indexdizhi) {
        String[] dizhi = context.getResources().getStringArray(R.array.oms_mmc_di_zhi);
        return dizhi[getDiZhiIndex(indexdizhi)];
    }

    @Deprecated
    public static int getCyclicalTime(Context context, Lunar lunar, int time0) {
        if (time0 == 12) time0 = 0;
        int time = 0;
        time = (lunar.cyclicalDay % 10 % 5) * 2 + time0; // 时干 = 日干%5*2 + 时辰
        return getSixtyYearCyclica(time, time0); //以12代表同一天在24：00：00之后的时间
    }

    /**
     * 获得时辰
     *
     * @param lunar
     * @param time0
     * @return
     */
    public static int getCyclicalTime(Lunar lunar, int time0) {
        // time0 is a branch index from getLunarTime; 12 stands for the 23:00 hour, which shares
        // branch 0 with midnight.
        if (time0 == 12) time0 = 0;
        int time = 0;
        // The hour stem starts at twice the day stem mod 5 and advances one per branch; day index
        // 3 with branch 2 gives stem 3*2+2 = 8, and getSixtyYearCyclica(8, 2) returns 38.
        time = (lunar.cyclicalDay % 10 % 5) * 2 + time0; // 时干 = 日干%5*2 + 时辰
        return getSixtyYearCyclica(time, time0); //以12代表同一天在24：00：00之后的时间
    }

    /**
     * 获得中文阴历月字符串
     *
     * @param lunar 阴历对象
     * @return 中文的阴历月字符串
     */
    public static String getLunarMonthString(Context context, Lunar lunar) {
        int number = lunar.lunarMonth;
        return getLunarMonthString(context, number);
    }

    /**
     * 中文阴历月字符串
     *
     * @param number 阴历月数字
     * @return 中文的阴历月字符串
     */
    public static String getLunarMonthString(Context context, int number) {
        int num = number;
        String months[];
        // Values 13 to 24 encode leap months: 16 reads entry 3 of the leap-month array, while 4
        // reads entry 3 of the normal array.
        if (num > 12) {            // 说明是闰月
            months = context.getResources().getStringArray(R.array.oms_mmc_leap_month);
            num -= 12;
        } else {
            months = context.getResources().getStringArray(R.array.oms_mmc_lunar_month);
        }

        // Out-of-range numbers, including 0, return null instead of throwing.
        return (num - 1 >= 0 && num - 1 < months.length) ? months[num - 1] : null;
    }

    /**
     * 获得中的的阴历年字符串
     *
     * @param lunar 阴历对象
     * @return 中的的阴历年字符串
     */
    public static String getLunarYearString(Context context, Lunar lunar) {
        return getLunarYearString(context, lunar.lunarYear);
    }

    /**
     * 获得中文的阴历日
     *
     * @param lunar 阴历对象
     * @return 中文的阴历日
     */
    public static String getLunarDayString(Context context, Lunar lunar) {
        return getLunarDayString(context, lunar.lunarDay);
    }

    /**
     * 获得中的的阴历年字符串，也可以说是干支年，顺着一条线穿下来，也就是天干+地支
     *
     * @param year 阴历年
     * @return 中的的阴历年字符串
     */
    public static String getLunarYearString(Context context, int year) {
        // The offset maps 1900 to 36; 2024 gives 160, which reads as stem 0 and branch 4 because
        // the index helpers reduce mod 10 and mod 12.
        return getCyclicalString(context, year - 1900 + 36);
    }

    /**
     * 获得中文的阴历日
     *
     * @param lunarDay 阴历日
     * @return 中文的阴历日
     */
    public static String getLunarDayString(Context context, int lunarDay) {
        String[] day = context.getResources().getStringArray(R.array.oms_mmc_lunar_day);
        // lunarDay is 1-based, so day 1 reads entry 0.
        return day[lunarDay - 1];
    }

    /**
     * 获得中文的阴历年月日字符串
     *
     * @param lunar 阴历对象
     * @return 中文的阴历年字符
     */
    public static String getLunarDateString(Context context, Lunar lunar) {
        String year = context.getString(R.string.oms_mmc_year);
        // The year suffix comes from a string resource; month and day use the lunar's own fields,
        // so a leap month prints from the leap array.
        return getLunarYearString(context, lunar.lunarYear) + year + getLunarMonthString(context, lunar) + getLunarDayString(context, lunar);
    }

    /**
     * 获得地支索引，返回的是0~11
     *
     * @param number 地支年-Cyclical
     * @return 地支索引
     */
    public static int getDiZhiIndex(int number) {
        return number % 12;
    }

    /**
     * 获得天干索引，返回的是0~9
     *
     * @param number 天干年-Cyclical
     * @return 天干索引
     */
    public static int getTianGanIndex(int number) {
        return number % 10;
    }

    /**
     * 获得中文几时
     *
     * @param time
     * @param hasZaoWan 是否有子前|晚后 <br>， true时：早上小时从00:00:01~23:59:59算一天<br>， false时：<br>晚上算子时，00:00:01~00:59:59早上算0时,子时在晚上11:00:00开始<br>
     * @return
     */
    public static String getLunarTimeString(Context context, int time, boolean hasZaoWan) {
        int index = time;
        // Without hasZaoWan, value 12 (the late-night hour folded into the day) is shown as entry
        // 0; with hasZaoWan, midnight hour 0 is shown as entry 13, so the array must hold at least
        // 14 entries.
        if (!hasZaoWan && time == 12) {
            index = 0;// 00时
        } else if (hasZaoWan && time == 0) {
            index = 13;// 子时
        }
        String[] str = context.getResources().getStringArray(R.array.oms_mmc_time);
        return str[index];
    }

    /**
     * 获得中文12属相
     *
     * @param indexAnim
     * @return
     */
    public static String getAnimal(Context context, int indexAnim) {
        String[] odds = context.getResources().getStringArray(R.array.oms_mmc_animals);
        return odds[indexAnim];
    }

    /**
     * 获得中文30纳音五行
     *
     * @param indexNayin
     * @return 木、金、水、火、土、甲子乙丑海中金、甲辰乙巳覆灯火等30音
     */
    public static String getNaYingWuXing(Context context, int indexNayin) {
        String[] nayin = context.getResources().getStringArray(R.array.oms_mmc_nayin_wuxing);
        return nayin[indexNayin];
    }

    /**
     * 获得中文30纳音五行
     *
     * @param cyclica
     * @return 木、金、水、火、土、甲子乙丑海中金、甲辰乙巳覆灯火等30音
     */
    public static String getNaYingWuXingFromCyclica(Context context, int cyclica) {
        cyclica %= 60;
        // Consecutive pairs of cycle indices share one of 30 entries: 0 and 1 map to 0, and 58 and
        // 59 map to 29.
        cyclica = (cyclica - (cyclica % 2)) / 2;
        return getNaYingWuXing(context, cyclica);
    }

    /**
     * 获得中文10天干五行
     *
     * @param indexRigan
     * @return 木、金、水、火、土
     */
    public static String getRiganWuxing(Context context, int indexRigan) {
        String[] wuxing = context.getResources().getStringArray(R.array.oms_mmc_rigan_wuxing);
        return wuxing[indexRigan];
    }

    /**
     * 返回中文的日支五行信息
     *
     * @param indexRizhi
     * @return
     */
    public static String getRiZhiWuxing(Context context, int indexRizhi) {
        String[] wuxing = context.getResources().getStringArray(R.array.oms_mmc_rizhi_wuxing);
        return wuxing[indexRizhi];
    }

    /**
     * 获得中文10天干五行
     *
     * @param lunar
     * @return 木、金、水、火、土
     */
    public static String getRiganWuxingFromLunar(Context context, Lunar lunar) {
        int rigan = Lunar.getTianGanIndex(lunar.getCyclicalDay());
        return getRiganWuxing(context, rigan);
    }

    /**
     * 根据数值获得阴历年的干支，也叫60甲子
     *
     * @param year
     * @return
     */
    public static int getCyclicalYear(int year) {
        int cyclicalFrom1900 = 36;
        // 2024 gives (124 + 36) % 60 = 40; for years before 1864 the sum is negative and abs is
        // taken of the remainder.
        return Math.abs(((year - 1900) + cyclicalFrom1900) % 60);
    }

    /**
     * 中文，获得24节气的名称
     *
     * @param pos
     * @return
     */
    public static String getJieQiString(Context context, int pos) {
        String jq[] = context.getResources().getStringArray(R.array.oms_mmc_jieqi);
        return jq[pos];
    }

    /**
     * 获得60甲子
     *
     * @param gan (天干的数值，包含小于0的情况)
     * @param zhi (地支的数值，会自动进行%12处理)
     * @return
     */
    public static int getSixtyYearCyclica(int gan, int zhi) {
        // Adding a multiple of the modulus before % lifts negative input into range: gan -3 gives
        // (30 - 3) % 10 = 7, and zhi 14 gives 182 % 12 = 2.
        int tian = (Math.abs(gan) * 10 + gan) % 10;
        int di = (Math.abs(zhi) * 12 + zhi) % 12;
        // Finds the cycle index n with n % 10 == tian and n % 12 == di, which exists only when
        // tian and di share parity; tian 8 with di 2 gives ((3 + 6) % 6) * 10 + 8 = 38.
        return ((tian - di) / 2 + 6) % 6 * 10 + tian;
    }

    /**
     * 根据公历年获得属相索引
     *
     * @param solar_year
     * @return
     */
    public static int getAnimalIndex(int solar_year) {
        // 2024 gives 2020 % 12 = 4; unlike getAnimal, this ignores whether the spring term has
        // passed.
        return (solar_year - 4) % 12;
    }

    /**
     * 根据小时，获得时辰
     *
     * @param hour
     * @return
     */
    public static int getLunarTime(int hour) {
        // Each branch spans two hours starting at an odd hour: 0 gives 0, 1 and 2 give 1, 21 and
        // 22 give 11, and 23 gives 12, which callers treat as branch 0 of the following day.
        return (hour == 23) ? 12 : (hour + 1) / 2;
    }

    /**
     * Package-private, so instances are made inside this package; their fields mean nothing until
     * set has run.
     */
    Lunar() {
    }

    /**
     * Must run before any getter is used: it stores the lunar fields, reads the Gregorian fields
     * from solar, and then derives the cyclical indices, which depend on both.
     */
    void set(Calendar solar, int lunarYear, int lunarMonth, int lunarDay, int lunarTime) {
        this.solar = solar;
        this.lunarYear = lunarYear;
        this.lunarMonth = lunarMonth;
        this.lunarDay = lunarDay;
        this.lunarTime = lunarTime;

        this.isLeapYear = lunarMonth > 12;

        solarYear = this.solar.get(Calendar.YEAR);
        solarMonth = this.solar.get(Calendar.MONTH);
        solarDay = this.solar.get(Calendar.DATE);
        solarHour = this.solar.get(Calendar.HOUR_OF_DAY);
        solarMinute = this.solar.get(Calendar.MINUTE);

        setupCyclicalData();
    }

    private void setupCyclicalData() {
        // Day of solar term 2, compared below only with days of February.
        int springNum = Lunar.getSolarTermDay(solarYear, 2);
        int cyclicalYear;
        /**
         * 干支年：60进制，是按照立春进行切换的
         */
        {
            // Before February, or in February before that day, the previous year's index is used:
            // if the term falls on day 4, February 3, 2024 gives (124 + 36 - 1) % 60 = 39, and
            // February 4 gives 40.
            if (solarMonth < 1 || (solarMonth == 1 && solarDay < springNum)) {
                isOverSpring = false;
                cyclicalYear = (solarYear - 1900 + 36 - 1) % 60;
            } else {
                isOverSpring = true;
                cyclicalYear = (solarYear - 1900 + 36) % 60;
            }
        }

        /**
         * 干支月：60进制，正月的是丙寅，是按照节气进行变化的
         */
        int cyclicalMonth;
        {
            // The term at position solarMonth * 2 starts a cyclical month within this Gregorian
            // month; before its day, the count stays one lower.
            int nodeOneDay = Lunar.getSolarTermDay(solarYear, solarMonth * 2);
            if (solarDay < nodeOneDay) {
                // Counts months since January 1900 plus an offset: March 2024 (solarMonth 2) gives
                // (1488 + 2 + 12) % 60 = 2 before the term's day and 3 from that day on.
                cyclicalMonth = ((solarYear - 1900) * 12 + solarMonth + 12) % 60;
            } else {
                cyclicalMonth = ((solarYear - 1900) * 12 + solarMonth + 13) % 60;
            }
        }

        /**
         * 干支日：60进制
         * 此日期与1900-1-1之间的天数加上10，再按60取余
         */
        int cyclicalDay;
        {
            // 以1900-1-1计算生日，特殊的60甲子。
            Calendar cal = Calendar.getInstance();
            cal.set(1900, 0, 1, 0, 0, 0);
            long num = 0;
            Calendar calendar = Calendar.getInstance();
            // For lunarTime 12 (the 23:00 hour), the day pillar moves to the next day; Calendar's
            // lenient set rolls a day past the month's end into the next month.
            calendar.set(solarYear, solarMonth, solarDay + (lunarTime == 12 ? 1 : 0));

            // 计算两个日期之间相差的天数
            num = LunarCalendarConvert.daysBetween(cal, calendar);

            // A zero day count yields index 10, and each later day advances one step around the 60
            // cycle.
            num = num + 10; // 1900,1,1 前面10天就属于60甲子循环。
            num %= 60;
            cyclicalDay = (int) num;
        }


        this.cyclicalYear = cyclicalYear;
        this.cyclicalMonth = cyclicalMonth;
        this.cyclicalDay = cyclicalDay;
        // Runs last because getCyclicalTime reads this.cyclicalDay, which is assigned on the line
        // above.
        cyclicalTime = getCyclicalTime(this, lunarTime);    // 时柱
    }

    public boolean isOverSpring() {
        return isOverSpring;
    }

    public int getSolarYear() {
        return solarYear;
    }

    public int getSolarMonth() {
        return solarMonth;
    }

    public int getSolarDay() {
        return solarDay;
    }

    public int getSolarHour() {
        return solarHour;
    }

    public int getSolarMinute() {
        return solarMinute;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    public int getLunarMonth() {
        return lunarMonth;
    }

    public int getLunarYear() {
        return lunarYear;
    }

    public int getLunarTime() {
        return lunarTime;
    }

    public boolean isLeapYear() {
        return isLeapYear;
    }

    /**
     * 获得属相
     *
     * @return 0-11
     */
    public int getAnimal() {
        int num = 0;
        if (isOverSpring) {
            // Matches getAnimalIndex once the spring term has passed; before it, subtracting 5
            // steps back one year, so 2024 gives 4 after the term and 3 before it.
            num = (solarYear - 4) % 12;
        } else {
            num = (solarYear - 5) % 12;
        }
        return num;
    }

    public int getNaYinWuXing() {
        int index = cyclicalYear % 60;
        // Same pairing as getNaYingWuXingFromCyclica, applied to the spring-based cyclical year.
        return (index - (index % 2)) / 2;
    }

    public int getCyclicalYear() {
        return cyclicalYear;
    }

    public int getCyclicalMonth() {
        return cyclicalMonth;
    }

    public int getCyclicalDay() {
        return cyclicalDay;
    }

    public int getCyclicalTime() {
        return cyclicalTime;
    }

    @Override
    public String toString() {
        // Lunar months above 12 print as stored, with no leap marking.
        return String.format("公历:%d年%d月%d日\n农历:%d年%d月%d日",
                solarYear,
                1 + solarMonth,
                solarDay,
                lunarYear,
                lunarMonth,
                lunarDay);
    }

}
