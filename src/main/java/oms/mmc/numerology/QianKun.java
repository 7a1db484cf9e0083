/*
 * Derives four sexagenary indices from a Lunar: year and month come from the lunar year and month
 * instead of solar terms, while day and hour are copied from the Lunar's own values.
 */
package oms.mmc.numerology;

/**
 * 乾坤算
 */
public class QianKun {
    // 行：阴历月(0~11)，列：年干%5
    private static final int qiankuntable[][] = {
            {2, 14, 26, 38, 50},
            {3, 15, 27, 39, 51},
            {4, 16, 28, 40, 52},
            {5, 17, 29, 41, 53},
            {6, 18, 30, 42, 54},
            {7, 19, 31, 43, 55},
            {8, 20, 32, 44, 56},
            {9, 21, 33, 45, 57},
            {10, 22, 34, 46, 58},
            {11, 23, 35, 47, 59},
            {12, 24, 36, 48, 0},
            {13, 25, 37, 49, 1}
    };
    private int cyclicalYear;           // (0~59)
    private int cyclicalMonth;
    private int cyclicalDay;
    private int cyclicalTime;

    public QianKun(Lunar lunar) {
        int index;
        // Uses the lunar year, so the index changes at the lunar new year instead of at the spring
        // term as in Lunar.getCyclicalYear.
        cyclicalYear = (lunar.getLunarYear() - 1900 + 36) % 60;
        // Leap months 13 to 24 take the row of the month they repeat.
        if (lunar.getLunarMonth() > 12) index = (lunar.getLunarMonth() - 13);
        else index = (lunar.getLunarMonth() - 1);
        // Each entry equals 2 + month index + 12 * (year stem mod 5), wrapped at 60: lunar 2024
        // (index 40, stem 0) gives 2 for its first month, and stem 4 in the twelfth month gives 61
        // % 60 = 1.
        cyclicalMonth = qiankuntable[index][cyclicalYear % 10 % 5];
        cyclicalDay = lunar.getCyclicalDay();
        cyclicalTime = lunar.getCyclicalTime();
    }

    /**
     * 获得干支年
     *
     * @return (0~59)
     */
    public int getCyclicalYear() {
        return cyclicalYear;
    }

    /**
     * 获得干支月
     *
     * @return (0~59)
     */
    public int getCyclicalMonth() {
        return cyclicalMonth;
    }

    /**
     * 获得干支日
     *
     * @return (0~59)
     */
    public int getCyclicalDay() {
        return cyclicalDay;
    }

    /**
     * 获得干支时
     *
     * @return (0~59)
     */
    public int getCyclicalTime() {
        return cyclicalTime;
    }
}
