/*
 * Computes eight ten-year luck pillars, their starting years and the starting age from a Lunar
 * birth record and a gender. The constructor packs gender and yin-yang into separate nibbles of
 * mCurrectFlag. setupCyclicalData then reads those bits to pick a direction of +1 or -1 and fills
 * the pillar array and the start-age data. All results are computed once in the constructor; the
 * getters return the stored arrays and fields.
 */
package oms.mmc.numerology;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DaYun {
	private static final int GENDER_FLAG_NAN = 0x100;
	private static final int GENDER_FLAG_NU = 0x200;
	private static final int MASK_GENDER = 0xf00;

	private static final int YINYANG_FLAG_YANG = 0x2000;
	private static final int YINYANG_FLAG_YIN = 0x1000;
	private static final int MASK_YINYANG = 0xf000;

	private int mCurrectFlag = 0x0000;

	private final Lunar mLunar;

	private int[] mDaYunCyclicalYears;
	private int mQiYunYear;
	private int mQiYunMonth;
	private int mQiYunDay;
	private int[] mDaYunYears;

	// 第一个节气
	private int indexJie1;

	// 第二个节气
	private int indexJie2;

	// 第一个节气的日期
	private long jieQi1TimeInMs;

	// 第二个节气日期
	private long jieQi2TimeInMs;

	public DaYun(Lunar lunar, int gender) {
		this.mLunar = lunar;

		// 1. 生成性别标记
		mCurrectFlag |= ((gender == 0) ? GENDER_FLAG_NU : GENDER_FLAG_NAN);

		// 2. 生成阴阳标记
		int indexTianGan = Lunar.getTianGanIndex(mLunar.getCyclicalYear());
		// An even heavenly-stem index of the cyclical year sets yang, and an odd one sets yin.
		mCurrectFlag |= ((indexTianGan % 2 == 0) ? YINYANG_FLAG_YANG
				: YINYANG_FLAG_YIN);

		setupCyclicalData();
	}

	/**
	 * 初始化所有的数据
	 */
	private void setupCyclicalData() {
		// 1. 读出性别标记
		int gender = mCurrectFlag & MASK_GENDER;

		// 2. 读出阴阳标记
		int yinyan = mCurrectFlag & MASK_YINYANG;

		// 3. 基于阴阳标记，挑出月柱，计算大运 步进顺序
		int cyclicalMonth = mLunar.getCyclicalMonth();
		int month_gan = cyclicalMonth % 10;
		int month_zhi = cyclicalMonth % 12;

		int flag = -1;
		// Yang male or yin female steps forward (+1); the other two combinations step backward
		// (-1).
		if ((gender == GENDER_FLAG_NAN && yinyan == YINYANG_FLAG_YANG)
				|| (gender == GENDER_FLAG_NU && yinyan == YINYANG_FLAG_YIN)) {
			flag = 1;
		}

		setupDaYunCyclicaYears(month_gan, month_zhi, flag);
		setupQiYunDate(flag);
	}

	/**
	 * 计算大运的干支岁运
	 * 
	 * @param gan
	 * @param zhi
	 * @param flag
	 */
	private void setupDaYunCyclicaYears(int gan, int zhi, int flag) {
		// Pillar i is the month pillar offset by flag*(i+1) on both stem and branch. With flag 1,
		// i=0 gives gan+1, zhi+1 and i=2 gives gan+3, zhi+3; with flag -1, i=0 gives gan-1, zhi-1.
		mDaYunCyclicalYears = new int[8];
		for (int i = 0; i < mDaYunCyclicalYears.length; i++) {
			int cyclica = Lunar.getSixtyYearCyclica(gan + flag + i * flag, zhi
					+ flag + i * flag);
			mDaYunCyclicalYears[i] = cyclica;
		}
	}

	private void setupQiYunDate(int flag) {
		// 1. 先计算生辰日期和起运日期
		int year = mLunar.getSolarYear();
		int month = mLunar.getSolarMonth();
		int day = mLunar.getSolarDay();
		int hour = mLunar.getSolarHour();
		int minute = mLunar.getSolarMinute();

		// Takes three solar-term indices two apart around the birth month, so the birth time falls
		// near the middle term.
		int indexterm00 = month * 2 - 2;
		int indexterm02 = month * 2;
		int indexterm04 = month * 2 + 2;
		int year00 = year;
		int year04 = year;

		// Only month 0 gives -2, which wraps to index 22 of the previous year.
		if (indexterm00 < 0) {
			// 当年的节气为空
			indexterm00 += 24;
			year00 = year - 1;
		}

		// Month 11 or higher pushes the index to 24 or more, which wraps into the next year.
		if (indexterm04 >= 24) {
			indexterm04 -= 24;
			year04 = year + 1;
		}

		// 获得三个关键的日期。
		long timeInMilllis00 = Lunar.getSolarTermTimeInMillis(year00,
				indexterm00);
		long timeInMilllis02 = Lunar
				.getSolarTermTimeInMillis(year, indexterm02);
		long timeInMilllis04 = Lunar.getSolarTermTimeInMillis(year04,
				indexterm04);

		Calendar calendar = new GregorianCalendar(year, month, day, hour,
				minute);
		long timeInMilllis = calendar.getTimeInMillis();

		long tempMaxTime;
		long tempMinTime;

		// Forward looks from birth to the next term: term02 if birth is not after it, otherwise
		// term04. Backward looks from the previous term to birth: term02 if it is not after birth,
		// otherwise term00.
		if (flag == 1) {
			// 阳男阴女，往后看
			if (timeInMilllis02 >= timeInMilllis) {
				tempMaxTime = timeInMilllis02;
				tempMinTime = timeInMilllis;

				indexJie1 = indexterm00;
				indexJie2 = indexterm02;
			} else {
				tempMaxTime = timeInMilllis04;
				tempMinTime = timeInMilllis;

				indexJie1 = indexterm02;
				indexJie2 = indexterm04;
			}

		} else {
			// 阴男阳女，往前看
			if (timeInMilllis02 <= timeInMilllis) {
				tempMaxTime = timeInMilllis;
				tempMinTime = timeInMilllis02;

				indexJie1 = indexterm02;
				indexJie2 = indexterm04;
			} else {
				tempMaxTime = timeInMilllis;
				tempMinTime = timeInMilllis00;
				indexJie1 = indexterm00;
				indexJie2 = indexterm02;
			}
		}
		// The two indices are always adjacent term indices, so each time is chosen by comparing
		// its index with the neighbouring candidate.
		jieQi1TimeInMs = indexJie1 == indexterm00 ? timeInMilllis00 : timeInMilllis02;
		jieQi2TimeInMs = indexJie2 == indexterm04 ? timeInMilllis04 : timeInMilllis02;

		// 这种算法起运的时候为按照每3天来计算一个年，1天为4个月，1小时为5天来计算
		Calendar maxC = Calendar.getInstance();
		maxC.setTimeInMillis(tempMaxTime);

		Calendar minC = Calendar.getInstance();
		minC.setTimeInMillis(tempMinTime);
		
		int offset_day = (int) LunarCalendarConvert.daysBetween(minC, maxC);
		// The day span converts at three days per year, and the remainder at four months per day.
		// For example, 10 days gives 3 years and 4 months.
		int qi_yun_year = offset_day / 3;
		// 1天为4个月，只看余数
		int qi_yun_month = (offset_day % 3) * 4;

		// 1小时为5天，剩余的小时数处理到天
		minC.add(Calendar.DAY_OF_MONTH, offset_day);
		int offset_hour = (int) ((maxC.getTimeInMillis() - minC
				.getTimeInMillis()) / (60 * 60 * 1000));
		// Seven leftover hours give 35 days, which the next block turns into 1 month and 5 days.
		int qi_yun_day = offset_hour * 5;

		// 修正月和天
		if (qi_yun_day >= 30) {
			qi_yun_month += qi_yun_day / 30;
			qi_yun_day = qi_yun_day % 30;
		}

		if (qi_yun_month >= 12) {
			qi_yun_year += qi_yun_month / 12;
			qi_yun_month = qi_yun_month % 12;
		}

		mDaYunYears = new int[8];
		int temp_flag = 0;
		// A remainder of five months or more rounds the start year up by one. For example, birth
		// year 1990 with 3 years 5 months gives 1994, 2004, and so on.
		if (qi_yun_month >= 5) {
			temp_flag = 1;
		}
		for (int i = 0; i < mDaYunYears.length; i++) {
			mDaYunYears[i] = year + qi_yun_year + temp_flag + i * 10;
		}

		mQiYunYear = qi_yun_year;
		mQiYunMonth = qi_yun_month;
		mQiYunDay = qi_yun_day;
	}

	public int[] getDaYunCyclicaYears() {
		return mDaYunCyclicalYears;
	}

	public int[] getDaYunYears() {
		return mDaYunYears;
	}

	/**
	 * Rebuilds the pillar sequence at any length with the same direction rule; its first eight
	 * entries match getDaYunCyclicaYears().
	 */
	public int[] getDaYunCyclicaYears(int size) {
		// 1. 读出性别标记
		int gender = mCurrectFlag & MASK_GENDER;

		// 2. 读出阴阳标记
		int yinyan = mCurrectFlag & MASK_YINYANG;

		// 3. 基于阴阳标记，挑出月柱，计算大运 步进顺序
		int cyclicalMonth = mLunar.getCyclicalMonth();
		int gan = cyclicalMonth % 10;
		int zhi = cyclicalMonth % 12;

		int flag = -1;
		if ((gender == GENDER_FLAG_NAN && yinyan == YINYANG_FLAG_YANG)
				|| (gender == GENDER_FLAG_NU && yinyan == YINYANG_FLAG_YIN)) {
			flag = 1;
		}

		int[] result = new int[size];
		for (int i = 0; i < result.length; i++) {
			int cyclica = Lunar.getSixtyYearCyclica(gan + flag + i * flag, zhi
					+ flag + i * flag);
			result[i] = cyclica;
		}

		return result;
	}

	public int getQiYunYear() {
		return mQiYunYear;
	}

	public int getQiYunMonth() {
		return mQiYunMonth;
	}

	public int getQiYunDay() {
		return mQiYunDay;
	}

	public int getIndexJieQi1() {
		return indexJie1;
	}

	public int getIndexJieQi2() {
		return indexJie2;
	}

	public long getJieQi1TimeInMillis() {
		return jieQi1TimeInMs;
	}

	public long getJieQi2TimeInMillis() {
		return jieQi2TimeInMs;
	}

	@Override
	public String toString() {
		// Only the start age in years, months and days goes into the result.
		String s = String.format("起运:%d年%d月%d日", mQiYunYear, mQiYunMonth,
				mQiYunDay);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(jieQi1TimeInMs);

		return "" + s;
	}

}
