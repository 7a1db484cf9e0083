/*
 * Shows four wheels for choosing a calendar type (index 0 is the Gregorian calendar, any other
 * index the lunar one), a year, a month and a day. updateDate is the single place that keeps the
 * wheels consistent: it caps the year range, rebuilds the month list (inserting a lunar leap month
 * when the year has one) and rebuilds the day list to the month's length. Whenever a wheel stops
 * scrolling, the picker reads all four wheels back and passes them through updateDate again.
 * Months are exchanged as codes: 1 to 12 for ordinary months, or the leap month plus 12.
 */
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;

import oms.mmc.R;
import oms.mmc.numerology.LunarCalendarConvert;
import oms.mmc.widget.wheel.AbstractWheelTextAdapter;
import oms.mmc.widget.wheel.ArrayWheelAdapter;
import oms.mmc.widget.wheel.NumericWheelAdapter;

/**
 * A view for selecting a date type / year / month / day, in either the Gregorian or the lunar calendar.
 */
public class LunarDatePicker extends FrameLayout implements WheelView.OnWheelChangedListener, WheelView.OnWheelScrollListener {

	/**
	 * Inclusive bounds of the year wheel; a year maps to wheel index year - START_YEAR, so 1990 is
	 * index 89.
	 */
	public static final int START_YEAR = 1901, END_YEAR = 2049;

	private WheelView mTypeView;
	private WheelView mYearView;
	private WheelView mMonthView;
	private WheelView mDayView;

	private ArrayWheelAdapter<String> mTypeAdapter;
	private NumericWheelAdapter mYearAdapter;
	private LunarMonthAdapter mMonthAdapter;
	private ArrayWheelAdapter<String> mDayAdapter;

	private String mLunarDay[];
	private String mCalendarDay[];
	/**
	 * Month entries pair a display label with a month code; the lunar base list is expected to
	 * hold 12 entries, because showLunarMonth builds a 13-slot array from it.
	 */
	private LunarMonthData mLunarMonth[];
	private LunarMonthData mCalendarMonth[];

	public LunarDatePicker(Context context) {
		super(context);
		init(context);
	}

	public LunarDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.oms_mmc_lunar_date_layout, this);

		mTypeView = (WheelView) findViewById(R.id.lunar_date_type);
		mYearView = (WheelView) findViewById(R.id.lunar_date_year);
		mMonthView = (WheelView) findViewById(R.id.lunar_date_month);
		mDayView = (WheelView) findViewById(R.id.lunar_date_day);
		{
			String c_month[] = context.getResources().getStringArray(R.array.oms_mmc_calendar_month);
			mCalendarMonth = new LunarMonthData[c_month.length];
			for (int i = 0; i < c_month.length; i++) {
				mCalendarMonth[i] = new LunarMonthData(c_month[i], i + 1);
			}

			String l_month[] = context.getResources().getStringArray(R.array.oms_mmc_lunar_month);
			mLunarMonth = new LunarMonthData[l_month.length];
			for (int i = 0; i < l_month.length; i++) {
				mLunarMonth[i] = new LunarMonthData(l_month[i], i + 1);
			}

			mCalendarDay = new String[31];
			for (int i = 1; i <= 31; i++) {
				mCalendarDay[i - 1] = String.valueOf(i);
			}
			mLunarDay = context.getResources().getStringArray(R.array.oms_mmc_lunar_day);
		}

		mTypeAdapter = new ArrayWheelAdapter<String>(context, context.getResources().getStringArray(R.array.oms_mmc_date_type));
		mYearAdapter = new NumericWheelAdapter(context, START_YEAR, END_YEAR);
		// Must be created after mCalendarMonth and mLunarMonth are filled above, since the
		// adapter's constructor takes one of those arrays as its item list.
		mMonthAdapter = new LunarMonthAdapter(context, 0/* 默认为公历 */);
		// Starts empty; the days are filled only when updateDate runs.
		mDayAdapter = new ArrayWheelAdapter<String>(getContext(), new String[] {});

		mTypeAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mTypeAdapter.setItemTextResource(R.id.date_text);

		mYearAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mYearAdapter.setItemTextResource(R.id.date_text);

		mMonthAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mMonthAdapter.setItemTextResource(R.id.date_text);

		mDayAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mDayAdapter.setItemTextResource(R.id.date_text);

		mTypeView.setViewAdapter(mTypeAdapter);
		mTypeView.setCurrentItem(0);
		mTypeView.addScrollingListener(this);

		mYearView.setViewAdapter(mYearAdapter);
		mYearView.addScrollingListener(this);
		mYearView.setCyclic(true);

		mMonthView.setViewAdapter(mMonthAdapter);
		mMonthView.addScrollingListener(this);
		mMonthView.setCyclic(true);

		mDayView.setViewAdapter(mDayAdapter);
		mDayView.addScrollingListener(this);
		mDayView.setCyclic(true);
	}

	public void updateDate(int type, int year, int monthOfYear, int dayOfMonth) {
		mTypeView.setCurrentItem(type);

		// Lunar mode drops the last year, leaving the final selectable lunar year at END_YEAR - 1.
		mYearAdapter.setMaxValue(type == 0 ? END_YEAR : END_YEAR - 1);
		mYearView.setCurrentItem(year - START_YEAR);

		// 设置月份
		int maxDay;
		if (type == 0) {
			/* 是公历 */
			/* 获得公历月的天数 */
			Calendar calendar = Calendar.getInstance();
			// monthOfYear is 1-based but Calendar.MONTH is 0-based. The day is set to 1 so that
			// today's date cannot overflow into the next month: on the 31st, asking for February
			// would otherwise roll to March. Example: 2000, month 2 gives maxDay 29.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear - 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			mMonthAdapter.showCalendarMonth();
		} else {
			/* 是农历 */
			/* 获得农历闰月 */
			int leap_month = LunarCalendarConvert.getLunarLeapMonth(year);
			mMonthAdapter.showLunarMonth(leap_month);
			// leap months are encoded as month + 12
			boolean isLeapMonth = false;
			// Example: the year's leap month is 4 and monthOfYear is 16, so 16 - 12 == 4 and the
			// leap month's length is used.
			if (monthOfYear > 12) {
				isLeapMonth = monthOfYear - 12 == leap_month;
			}
			// 农历某月份的天数。
			maxDay = isLeapMonth ? LunarCalendarConvert.getLunarLeapDays(year) : LunarCalendarConvert.getLunarMonthDays(year, monthOfYear);
		}
		// Falls back to the first entry if the code is not in the current list, for example a
		// leap-month code after switching to a year without that leap month, or to the Gregorian
		// list.
		int cyt_month = mMonthAdapter.getPosition(monthOfYear);
		mMonthView.setCurrentItem(cyt_month);

		// 设置天数
		if (dayOfMonth > maxDay) {
			dayOfMonth = maxDay;
		}
		if (maxDay != -1) {
			mDayAdapter.setArrayData(getDayArray(type, maxDay));
		}
		mDayView.setCurrentItem(dayOfMonth - 1);
	}

	public int getType() {
		return mTypeView.getCurrentItem();
	}

	public int getYear() {
		return mYearView.getCurrentItem() + START_YEAR;
	}

	/**
	 * Returns the month code of the selected entry.
	 */
	public int getMonthOfYear() {
		// The month code (leap month + 12), the same code updateDate takes.
		return mMonthAdapter.getItem(mMonthView.getCurrentItem()).month;
	}

	public int getDayOfMonth() {
		// Wheel indices are 0-based and days 1-based.
		return mDayView.getCurrentItem() + 1;
	}

	/**
	 * Each of the four wheels gets the same listener, so a caller hears scrolling on any of them.
	 */
	public void addScrollingListener(WheelView.OnWheelScrollListener scrollListener) {
		mTypeView.addScrollingListener(scrollListener);
		mYearView.addScrollingListener(scrollListener);
		mMonthView.addScrollingListener(scrollListener);
		mDayView.addScrollingListener(scrollListener);
	}

	public void removeScrollingListener(WheelView.OnWheelScrollListener scrollListener) {
		mTypeView.removeScrollingListener(scrollListener);
		mYearView.removeScrollingListener(scrollListener);
		mMonthView.removeScrollingListener(scrollListener);
		mDayView.removeScrollingListener(scrollListener);
	}

	public void addChangingListener(WheelView.OnWheelChangedListener changedListener) {
		mTypeView.addChangingListener(changedListener);
		mYearView.addChangingListener(changedListener);
		mMonthView.addChangingListener(changedListener);
		mDayView.addChangingListener(changedListener);
	}

	public void removeChangingListener(WheelView.OnWheelChangedListener changedListener) {
		mTypeView.removeChangingListener(changedListener);
		mYearView.removeChangingListener(changedListener);
		mMonthView.removeChangingListener(changedListener);
		mDayView.removeChangingListener(changedListener);
	}

	/**
	 * Serves the month wheel from a swappable array of LunarMonthData; the array is replaced
	 * whenever updateDate switches between Gregorian and lunar months.
	 */
	private class LunarMonthAdapter extends AbstractWheelTextAdapter {
		private Context mContext;
		private LunarMonthData items[];

		protected LunarMonthAdapter(Context context, int type) {
			super(context);
			mContext = context;
			items = type == 0 ? mCalendarMonth : mLunarMonth;
		}

		public LunarMonthData getItem(int index) {
			return items[index];
		}

		/**
		 * Linear search by month code, not by label.
		 */
		public int getPosition(int month) {
			for (int i = 0; i < items.length; i++) {
				LunarMonthData data = items[i];
				if (data.month == month) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public int getItemsCount() {
			return items != null ? items.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Out-of-range indices yield null rather than throwing.
			if (index >= 0 && items != null && index < items.length) {
				LunarMonthData item = items[index];
				return item.item;
			}
			return null;
		}

		public void showCalendarMonth() {
			items = mCalendarMonth;
			// Tells the wheel that the item list changed, so it redraws with the new months.
			notifyDataChangedEvent();
		}

		public void showLunarMonth(int leap_month) {
			if (leap_month > 0) {
				// insert the leap month right after the regular month it repeats
				LunarMonthData[] leapMonths = new LunarMonthData[13];
				System.arraycopy(mLunarMonth, 0, leapMonths, 0, leap_month);
				// The leap label comes from a separate resource array, indexed by the 0-based
				// month it repeats.
				String leap_str = mContext.getResources().getStringArray(R.array.oms_mmc_leap_month)[leap_month - 1];
				leapMonths[leap_month] = new LunarMonthData(leap_str, leap_month + 12);
				System.arraycopy(mLunarMonth, leap_month, leapMonths, leap_month + 1, mLunarMonth.length - leap_month);
				items = leapMonths;
			} else {
				items = mLunarMonth;
			}
			notifyDataChangedEvent();
		}

	}

	/**
	 * Copies the first maxDay labels. maxDay must not exceed the source array's length, or
	 * System.arraycopy throws IndexOutOfBoundsException.
	 */
	private String[] getDayArray(int type, int maxDay) {
		String day[] = new String[maxDay];
		System.arraycopy(type == 0 ? mCalendarDay : mLunarDay, 0, day, 0, day.length);
		return day;
	}

	public WheelView getTypeWheelView() {
		return mTypeView;
	}

	public WheelView getYearWheelView() {
		return mYearView;
	}

	public WheelView getMonthWheelView() {
		return mMonthView;
	}

	public WheelView getDayWheelView() {
		return mDayView;
	}

	/**
	 * Pairs a display label with its month code: 1 to 12 for ordinary months, or the leap month
	 * plus 12.
	 */
	class LunarMonthData {
		public LunarMonthData(String item, int month) {
			this.item = item;
			this.month = month;
		}

		String item;
		int month;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Reads the current selection back and runs it through updateDate, so that a new type,
		// year or month refreshes the month list and clamps the day range.
		int month = mMonthAdapter.getItem(mMonthView.getCurrentItem()).month;
		updateDate(mTypeView.getCurrentItem(), mYearView.getCurrentItem() + START_YEAR, month, mDayView.getCurrentItem() + 1);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Does the same resync as onScrollingFinished, whenever this picker is registered as a
		// changing listener on a wheel.
		int month = mMonthAdapter.getItem(mMonthView.getCurrentItem()).month;
		updateDate(mTypeView.getCurrentItem(), mYearView.getCurrentItem() + START_YEAR, month, mDayView.getCurrentItem() + 1);
	}
}
