/*
 * Checks that TimeUtil.TimediFF counts whole elapsed days between a begin string and an end
 * string.
 */
package oms.mmc.qifumingdeng.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void countsWholeDaysBetweenTheSplashTimes() {
		String begin = TimeUtil.beginTime(2020, 3, 5, 11, 50, 7);
		// The end is a minute short of a full day after 11:50:07, so it gives 0.
		assertEquals(0, TimeUtil.TimediFF(begin, TimeUtil.endTime(2020, 3, 6, 11, 49, 0)));
		// past noon the next day: a full day has passed
		assertEquals(1, TimeUtil.TimediFF(begin, TimeUtil.endTime(2020, 3, 6, 12, 10, 0)));
		// From 5 March to 5 April is 31 days.
		assertEquals(31, TimeUtil.TimediFF(begin, TimeUtil.endTime(2020, 4, 5, 23, 0, 0)));
	}

	@Test
	public void unreadableTimesCountAsNoDays() {
		assertEquals(0, TimeUtil.TimediFF("", TimeUtil.endTime(2020, 3, 6, 12, 0, 0)));
	}
}
