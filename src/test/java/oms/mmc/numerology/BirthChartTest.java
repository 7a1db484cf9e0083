package oms.mmc.numerology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oms.mmc.R;
import oms.mmc.widget.LunarDatePicker;
import oms.mmc.widget.WheelDatePicker;
import oms.mmc.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The great-luck cycles, pillars and ten gods of a birth, and the date pickers' wheels. */
@RunWith(RobolectricTestRunner.class)
public class BirthChartTest {
	private TimeZone mZone;
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void chinaTime() {
		mZone = TimeZone.getDefault();
		// Birth times and solar terms below are read in China time. The old zone is restored after
		// each test.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreTime() {
		TimeZone.setDefault(mZone);
	}

	private String pillars(int[] cyclicals) {
		StringBuilder sb = new StringBuilder();
		// Each cyclical index becomes its two-character text, concatenated in order.
		for (int x : cyclicals) sb.append(Lunar.getCyclicalString(c, x));
		return sb.toString();
	}

	private static long at(int y, int m, int d, int h, int min) {
		// Months are 1-based here and 0-based in GregorianCalendar. The time is local to the
		// default zone.
		return new GregorianCalendar(y, m - 1, d, h, min).getTimeInMillis();
	}

	/**
	 * 2023 is a 癸 (yin) year, month pillar 乙卯 between 惊蛰 (published 03-06 04:36) and 清明 (04-05 09:13).
	 * Yin man counts back to 惊蛰, yin woman on to 清明; 3 days = 1 year, 1 day = 4 months, 1 hour = 5 days.
	 */
	@Test
	public void daYunDirectionAndStartAge() {
		// man, 2023-03-22 09:06: 16 days 4.5 hours back -> 5 years 4 months 20 days, cycles run backwards
		DaYun man = new DaYun(LunarCalendarConvert.solarToLundar(new GregorianCalendar(2023, 2, 22, 9, 6)), 1);
		assertEquals("起运:5年4月20日", man.toString());
		assertEquals("甲寅癸丑壬子辛亥庚戌己酉戊申丁未", pillars(man.getDaYunCyclicaYears()));
		// The first cycle starts in 2023 plus the 5 start years.
		assertEquals(2028, man.getDaYunYears()[0]);
		// the terms on either side of the birth
		assertEquals(4, man.getIndexJieQi1());
		assertEquals(6, man.getIndexJieQi2());
		// Term times need only match the published ones within 20 minutes.
		assertTrue(Math.abs(man.getJieQi1TimeInMillis() - at(2023, 3, 6, 4, 36)) < 20 * 60 * 1000L);
		assertTrue(Math.abs(man.getJieQi2TimeInMillis() - at(2023, 4, 5, 9, 13)) < 20 * 60 * 1000L);

		// woman, 2023-03-22 08:43: 14 days 0.5 hours on -> 4 years 8 months; 5 months or more round the cycle year up
		DaYun woman = new DaYun(LunarCalendarConvert.solarToLundar(new GregorianCalendar(2023, 2, 22, 8, 43)), 0);
		assertEquals(4, woman.getQiYunYear());
		assertEquals(8, woman.getQiYunMonth());
		assertEquals(0, woman.getQiYunDay());
		assertEquals("丙辰丁巳戊午己未庚申辛酉壬戌癸亥", pillars(woman.getDaYunCyclicaYears()));
		// 4 years 8 months rounds up to 5, so this cycle also starts in 2028.
		assertEquals(2028, woman.getDaYunYears()[0]);
	}

	@Test
	public void qianKunTakesTheLunarYearAndShiShenTheStems() {
		// 2023-02-03 is lunar 正月 of 癸卯 but still before the start of spring
		Lunar before = LunarCalendarConvert.solarToLundar(new GregorianCalendar(2023, 1, 3, 12, 0));
		QianKun qk = new QianKun(before);
		// QianKun takes year and month from the lunar new year. Lunar keeps the old pillars until
		// spring starts. The day pillar is shared.
		assertEquals("癸卯甲寅", pillars(new int[]{qk.getCyclicalYear(), qk.getCyclicalMonth()}));
		assertEquals("壬寅癸丑", pillars(new int[]{before.getCyclicalYear(), before.getCyclicalMonth()}));
		assertEquals(before.getCyclicalDay(), qk.getCyclicalDay());
		// a leap month takes the pillar of the month it repeats
		QianKun leap = new QianKun(LunarCalendarConvert.solarToLundar(new GregorianCalendar(2023, 2, 22, 9, 30)));
		// The leap 二月 gets 乙卯, the same as the ordinary 二月.
		assertEquals("乙卯", Lunar.getCyclicalString(c, leap.getCyclicalMonth()));

		assertEquals("食神", ShiShen.getShiShen(c, 0, 2)); // 甲 day master, 丙
		assertEquals("正官", ShiShen.getShiShen(c, 0, 7)); // 甲, 辛
		assertEquals("正印", ShiShen.getShiShen(c, 1, 8)); // 乙, 壬
	}

	private static void drag(WheelView wheel, int items) {
		// Row height is the inner height split over 5 visible rows. A positive count drags the
		// wheel up that many rows.
		int h = (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5;
		assertTrue("wheel laid out", h > 0);
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - items * h;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The event times spread the drag over 2 s.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
		// Advances the main looper 2 s so the wheel's scrolling ends before its values are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void pickerWheelsKeepMonthCodesAndClampDays() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LunarDatePicker lunar = new LunarDatePicker(activity);
		activity.setContentView(lunar);
		shadowOf(Looper.getMainLooper()).idle();
		// Type 1 is the lunar calendar: 2023, month code 2, day 30.
		lunar.updateDate(1, 2023, 2, 30); // lunar 二月三十
		drag(lunar.getMonthWheelView(), 1); // 闰二月 has 29 days
		// The leap month code is month + 12, so 闰二月 is 14. Day 30 is clamped to 29.
		assertEquals(14, lunar.getMonthOfYear());
		assertEquals(29, lunar.getDayOfMonth());
		drag(lunar.getMonthWheelView(), 1); // 三月, the month after the leap month
		assertEquals(3, lunar.getMonthOfYear());
		// Dragging the type wheel one row back gives type 0. Year 2023 and month code 3 are kept.
		drag(lunar.getTypeWheelView(), -1); // to the solar calendar
		assertEquals(0, lunar.getType());
		assertEquals(2023, lunar.getYear());
		assertEquals(3, lunar.getMonthOfYear());

		WheelDatePicker solar = new WheelDatePicker(activity);
		activity.setContentView(solar);
		shadowOf(Looper.getMainLooper()).idle();
		// Month 0 is January 31. Month 1 is February, which clamps the day to 29 in 2024.
		solar.updateDate(2024, 0, 31);
		drag((WheelView) solar.findViewById(R.id.month), 1); // February of a leap year
		assertEquals(1, solar.getMonth());
		assertEquals(29, solar.getDayOfMonth());
		assertEquals(2024, solar.getYear());
	}
}
