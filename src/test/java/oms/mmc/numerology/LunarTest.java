/*
 * Checks the lunar conversions with the default zone set to Asia/Shanghai for each test and
 * restored afterwards. assertPair converts a solar date at 10:00 to lunar and back, checking both
 * directions; a leap month is coded as its month plus 12. The other tests cover leap-month lengths
 * and solar-term times within 20 minutes of published times. They also cover the stem-branch,
 * month, day and animal texts read from resources, and the day counts of a blessing period as kept
 * by Person and by PersonMap through QifuUtils.
 */
package oms.mmc.numerology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oms.mmc.qifumingdeng.pay.Person;
import oms.mmc.qifumingdeng.util.QifuUtils;
import oms.mmc.user.PersonMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lunar calendar as the pickers, the notification and the day counts use it. */
@RunWith(RobolectricTestRunner.class)
public class LunarTest {
	/**
	 * Holds the default zone from before each test so that restoreTime can put it back for other
	 * test classes.
	 */
	private TimeZone mZone;

	@Before
	public void chinaTime() {
		// the published calendar and the solar terms are reckoned in China's time zone
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreTime() {
		TimeZone.setDefault(mZone);
	}

	/** solar y-m-d -> lunar year, month code (leap = month + 12), day, and back */
	private static void assertPair(int y, int m, int d, int ly, int lm, int ld) {
		// A mid-morning time keeps the instant clear of either end of the day.
		Lunar lunar = LunarCalendarConvert.solarToLundar(new GregorianCalendar(y, m - 1, d, 10, 0));
		String at = y + "-" + m + "-" + d;
		assertEquals(at, ly, lunar.getLunarYear());
		assertEquals(at, lm, lunar.getLunarMonth());
		assertEquals(at, ld, lunar.getLunarDay());
		// isLeapYear is read as the leap-month flag: it is true exactly when the month code is
		// above 12, for example 14 for the leap second month.
		assertEquals(at, lm > 12, lunar.isLeapYear());
		// The conversion back takes the same month code, so 14 selects the leap month rather than
		// the ordinary second month.
		Calendar solar = LunarCalendarConvert.lundarToSolar(ly, lm, ld);
		assertEquals(at, y, solar.get(Calendar.YEAR));
		assertEquals(at, m - 1, solar.get(Calendar.MONTH));
		assertEquals(at, d, solar.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void knownSolarLunarPairsConvertBothWays() {
		assertPair(1901, 2, 19, 1901, 1, 1);     // first new year of the pickers' range
		assertPair(2049, 2, 2, 2049, 1, 1);      // last one
		assertPair(2023, 3, 22, 2023, 14, 1);    // leap 2nd month
		assertPair(2023, 4, 20, 2023, 3, 1);     // the month after it
		assertPair(2023, 3, 21, 2023, 2, 30);    // last day of the 2nd month
		assertPair(1987, 7, 26, 1987, 18, 1);    // leap 6th month
		assertPair(1954, 2, 3, 1954, 1, 1);
		assertPair(2018, 11, 8, 2018, 10, 1);
	}

	@Test
	public void leapMonthRules() {
		assertEquals(2, LunarCalendarConvert.getLunarLeapMonth(2023));
		assertEquals(29, LunarCalendarConvert.getLunarLeapDays(2023));
		assertEquals(0, LunarCalendarConvert.getLunarLeapMonth(2024));
		assertEquals(0, LunarCalendarConvert.getLunarLeapDays(2024));
		assertEquals(30, LunarCalendarConvert.getLunarMonthDays(2023, 2));
		// Month codes outside 1 to 12 give -1. Even in 2023, which has a leap second month, 14 is
		// rejected here, so the leap month's length comes only from getLunarLeapDays.
		assertEquals(-1, LunarCalendarConvert.getLunarMonthDays(2023, 0));
		assertEquals(-1, LunarCalendarConvert.getLunarMonthDays(2023, 14));
	}

	@Test
	public void solarTermIndexTwoIsTheStartOfSpring() {
		// Term index 2 is the start of spring and index 23 below is the winter solstice, so the
		// indices run through the solar year.
		Calendar spring = SolarTerm.getSolarTermCalendar(2023, 2);
		assertEquals(2023, spring.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, spring.get(Calendar.MONTH));
		assertEquals(4, spring.get(Calendar.DAY_OF_MONTH));
		// published: 2023-02-04 10:42 China time; winter solstice 2023-12-22 11:27
		long published = new GregorianCalendar(2023, 1, 4, 10, 42).getTimeInMillis();
		// A term time only has to fall within 20 minutes of the published minute.
		assertTrue(Math.abs(SolarTerm.getSolarTermTimeInMillis(2023, 2) - published) < 20 * 60 * 1000L);
		long solstice = new GregorianCalendar(2023, 11, 22, 11, 27).getTimeInMillis();
		assertTrue(Math.abs(SolarTerm.getSolarTermTimeInMillis(2023, 23) - solstice) < 20 * 60 * 1000L);
		assertEquals(4, Lunar.getSolarTermDay(2023, 2));
	}

	@Test
	public void stemBranchMonthDayAndAnimalTexts() {
		Context c = RuntimeEnvironment.getApplication();
		Lunar lunar = LunarCalendarConvert.solarToLundar(new GregorianCalendar(2023, 2, 22, 9, 30));
		assertEquals("癸卯", Lunar.getCyclicalString(c, lunar.getCyclicalYear()));
		assertEquals("乙卯", Lunar.getCyclicalString(c, lunar.getCyclicalMonth()));
		assertEquals("己卯", Lunar.getCyclicalString(c, lunar.getCyclicalDay()));
		assertEquals("己巳", Lunar.getCyclicalString(c, lunar.getCyclicalTime()));
		assertEquals("闰二月", Lunar.getLunarMonthString(c, lunar));
		assertEquals("初一", Lunar.getLunarDayString(c, lunar));
		assertEquals("兔", Lunar.getAnimal(c, lunar.getAnimal()));
		assertEquals("癸卯年闰二月初一", Lunar.getLunarDateString(c, lunar));

		// the day before the start of spring still belongs to the old stem-branch year and animal
		Lunar before = LunarCalendarConvert.solarToLundar(new GregorianCalendar(2023, 1, 3, 12, 0));
		// Before spring starts, the stem-branch year, the month pillar and the animal stay with
		// the old year, while the month and day texts already belong to the new year's first
		// month.
		assertFalse(before.isOverSpring());
		assertEquals("壬寅", Lunar.getCyclicalString(c, before.getCyclicalYear()));
		assertEquals("癸丑", Lunar.getCyclicalString(c, before.getCyclicalMonth()));
		assertEquals("虎", Lunar.getAnimal(c, before.getAnimal()));
		assertEquals("正月", Lunar.getLunarMonthString(c, before));
		assertEquals("十三", Lunar.getLunarDayString(c, before));
	}

	@Test
	public void dayCountsOfPersonAndQifuUtils() {
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DATE, -3);
		Person person = new Person("张三", 1, 0L, 0, "QiFuMingDeng");
		person.setQiFuDays(21);
		person.setQiFuUpdataTime(threeDaysAgo.getTimeInMillis());
		// Three whole days have passed since the update time, which leaves 21 - 3 = 18.
		assertEquals(3, person.getOverTime());
		assertEquals(18, person.getRemainingTime());
		// 18 left plus 49 bought
		assertEquals(67, person.addQiFuDays(49));

		PersonMap map = PersonMap.newInstance("李四", 0, 0L, 0, "QiFuMingDeng");
		// PersonMap keeps the same period under string keys, which QifuUtils reads back.
		map.putInt("PersonQifuDays", 21);
		map.putLong("PersonQifuBeginTime", threeDaysAgo.getTimeInMillis());
		assertEquals(3, QifuUtils.getOverTime(map));
		assertEquals(18, QifuUtils.getRemainingTime(map));
		// half a day more: a started day is not yet over, but still left
		map.putLong("PersonQifuBeginTime", threeDaysAgo.getTimeInMillis() - 12 * 3600 * 1000L);
		assertEquals(3, QifuUtils.getOverTime(map));
		assertEquals(18, QifuUtils.getRemainingTime(map));
		// run out
		map.putLong("PersonQifuBeginTime", threeDaysAgo.getTimeInMillis() - 30 * 24 * 3600 * 1000L);
		// A start 33 days back is past the 21 days, and the remaining count stops at 0 rather than
		// going negative.
		assertEquals(0, QifuUtils.getRemainingTime(map));
	}
}
