/*
 * Opens LunarDataTimePopupWindow, whose content view is a LunarDateTimeView with year, month and
 * day WheelViews and lunar and solar radio buttons. Tests move the wheels by dispatching touch
 * sequences, press the confirm button and read what the OnDateSetListener received. Confirming
 * closes the popup, and show() reopens it on the same view, which keeps its last picked values.
 * Wheel texts are also checked by drawing a wheel into a bitmap and counting its dark pixels.
 */
package oms.mmc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;

import oms.mmc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The birthday picker as UserDialog shows it: a lunar date picked on the wheels comes out as its solar date. */
@RunWith(RobolectricTestRunner.class)
public class LunarDateTimeViewTest {
	private Activity mActivity;
	private LunarDataTimePopupWindow mPopup;
	/**
	 * Type, year, month and day from the latest onDateSet call; the month reported here is the
	 * solar month.
	 */
	private int[] mDate;
	private String mContent;

	@Before
	public void showPicker() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mPopup = new LunarDataTimePopupWindow(mActivity, new LunarDateTimeView.OnDateSetListener() {
			@Override
			public void onDateSet(LunarDateTimeView view, int type, int year, int month, int day, int hour, String content) {
				mDate = new int[]{type, year, month, day};
				mContent = content;
			}
		});
		// The popup is shown in setup so every test starts with laid-out wheels, which drag needs
		// for a nonzero item height.
		show();
	}

	private void show() {
		mPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Running the looper lets the popup's window lay out before the wheels are measured.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** drags the wheel by touch so that it moves the given number of items on */
	private static void drag(WheelView wheel, int items) {
		// The wheel shows five rows, so one item is a fifth of the inner height; moving the finger
		// up by items × h scrolls forward that many items.
		int h = (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5;
		assertTrue("wheel laid out", h > 0);
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		float to = y - items * h;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move is split into two steps, and the release comes 1.4 s after the last move, so
		// the finger is slow at release. The two-second idle lets the wheel finish settling where
		// it was dragged.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	private LunarDateTimeView confirm() {
		LunarDateTimeView view = (LunarDateTimeView) mPopup.getContentView();
		// Clearing mDate first makes a confirm that reports nothing fail on a null array instead
		// of passing with the previous values.
		mDate = null;
		view.findViewById(R.id.lunar_date_confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mPopup.isShowing());
		return view;
	}

	@Test
	public void lunarDatePickedOnTheWheelsGivesItsSolarDate() {
		LunarDateTimeView view = (LunarDateTimeView) mPopup.getContentView();
		view.findViewById(R.id.lunar_date_lunar_radiobtn).performClick();
		assertEquals(1, view.getType());
		// The year wheel starts at whatever year the view shows, so the drag distance is that
		// year's difference to 2023.
		drag(view.getYearWheelView(), 2023 - view.getYear());
		assertEquals(2023, view.getYear());
		// lunar 2023: 正月, 二月, 闰二月, 三月 ...
		drag(view.getMonthWheelView(), 2 - view.getMonthWheelView().getCurrentItem());
		drag(view.getDayWheelView(), -view.getDayWheelView().getCurrentItem());
		assertEquals(0, view.getDayWheelView().getCurrentItem());

		// Day one of the leap second month of lunar 2023 converts to solar 2023-03-22, and the
		// content text names the lunar date.
		confirm();
		assertEquals(1, mDate[0]);
		assertEquals(2023, mDate[1]);
		assertEquals(3, mDate[2]);
		assertEquals(22, mDate[3]);
		assertTrue(mContent, mContent.contains("2023年闰二月初一"));

		// the month after the leap month
		show();
		// Reopening keeps the wheels where they were. One item on from the leap month is 三月, and
		// 14 items on from day index 0 is 十五, which is solar 2023-05-04.
		drag(view.getMonthWheelView(), 1);
		drag(view.getDayWheelView(), 14);
		confirm();
		assertEquals(2023, mDate[1]);
		assertEquals(5, mDate[2]);
		assertEquals(4, mDate[3]);
		assertTrue(mContent, mContent.contains("2023年三月十五"));

		// 闰二月, then a year without it: its own month stays picked
		show();
		// Goes back one item to the leap month, then on one year to 2024.
		drag(view.getMonthWheelView(), -1);
		drag(view.getYearWheelView(), 1);
		confirm();
		assertTrue(mContent, mContent.contains("2024年二月十五"));
	}

	/** draws the wheel as the screen does and counts the dark text pixels in its middle row */
	private static int textPixels(WheelView wheel) {
		Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(bitmap));
		// Only the middle fifth of the height is checked, the selected row of a five-row wheel. A
		// pixel counts when it is more than half opaque and all three colour channels are below
		// half brightness.
		int h = wheel.getHeight() / 5;
		int count = 0;
		for (int y = 2 * h; y < 3 * h; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int c = bitmap.getPixel(x, y);
				if (c >>> 24 > 0x80 && (c >> 16 & 0xFF) < 0x80 && (c >> 8 & 0xFF) < 0x80 && (c & 0xFF) < 0x80) count++;
			}
		}
		return count;
	}

	@Test
	public void wheelsShowTheirTextsWhileScrolledAndSolarKeepsALeapMonth() {
		LunarDateTimeView view = (LunarDateTimeView) mPopup.getContentView();
		for (WheelView wheel : new WheelView[]{view.getYearWheelView(), view.getMonthWheelView(), view.getDayWheelView()}) {
			assertTrue("texts drawn", textPixels(wheel) > 0);
		}
		// a finger moving the day wheel half an item, then the screen draws again
		WheelView day = view.getDayWheelView();
		long t = SystemClock.uptimeMillis();
		// A finger goes down at mid height and moves down a tenth of the height, half of one row,
		// with no release. This leaves the wheel mid-scroll, and its texts must still be drawn.
		day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, day.getHeight() / 2f, 0));
		day.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, day.getHeight() * 0.6f, 0));
		assertTrue("texts drawn while scrolled", textPixels(day) > 0);

		// In this lunar call, month 14 lands on wheel item 2, the leap second month. Switching to
		// solar then reports month 2, and confirm passes on month 2, day 10.
		view.updateDate(1, 2023, 14, 10, 0);
		assertEquals("闰二月", 2, view.getMonthWheelView().getCurrentItem());
		view.findViewById(R.id.lunar_date_solar_radiobtn).performClick();
		assertEquals(2, view.getMonthOfYear());
		confirm();
		assertEquals(2, mDate[2]);
		assertEquals(10, mDate[3]);
	}

	@Test
	public void solarDatePassesThrough() {
		LunarDateTimeView view = (LunarDateTimeView) mPopup.getContentView();
		// 29 February 2000 passes through unchanged as a solar date.
		view.updateDate(0, 2000, 2, 29, 8);
		confirm();
		assertEquals(0, mDate[0]);
		assertEquals(2000, mDate[1]);
		assertEquals(2, mDate[2]);
		assertEquals(29, mDate[3]);
		// the 31st of a long month after a short month was shown
		view.updateDate(0, 2023, 2, 28, 8);
		// After February 2023 gave the day wheel 28 days, January must get its 31 days back so
		// that day 31 stays picked.
		view.updateDate(0, 2023, 1, 31, 8);
		assertEquals(31, view.getDayOfMonth());
	}
}
