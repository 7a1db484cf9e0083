/*
 * Builds a year, month, day and hour wheel picker that switches between solar (type 0) and lunar
 * (type 1) dates through a radio group and reports the pick to an OnDateSetListener. Month wheels
 * hold LunarMonthData entries whose month code is 1 to 12, or leap month + 12 for a lunar leap
 * month. LunarMonthAdapter swaps between the solar list and a lunar list with the year's leap
 * month inserted. updateType, updateYear and updateMonth cascade: a type or year change reloads
 * the month list, and every month change recomputes the day count, rebuilds the day list and
 * clamps the chosen day. Finishing a scroll on the year or month wheel, or toggling the radio
 * group, reruns that cascade, and the confirm button turns a lunar pick into a solar date before
 * calling the listener.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.Calendar;

import oms.mmc.R;
import oms.mmc.numerology.LunarCalendarConvert;
import oms.mmc.widget.wheel.AbstractWheelTextAdapter;
import oms.mmc.widget.wheel.ArrayWheelAdapter;
import oms.mmc.widget.wheel.NumericWheelAdapter;

public class LunarDateTimeView extends LinearLayout implements WheelView.OnWheelScrollListener {
	/**
	 * Default year range. Year wheel index 0 maps to START_YEAR, so year = index + START_YEAR is
	 * used throughout.
	 */
	public static final int DEFAULT_START_YEAR = 1901;
	public static final int DEFAULT_END_YEAR = 2049;
	/**
	 * Per instance, so setLimitYear changes only this picker's year range.
	 */
	int START_YEAR = DEFAULT_START_YEAR;
	int END_YEAR = DEFAULT_END_YEAR;
	
	private WheelView mYearView;
	private WheelView mMonthView;
	private WheelView mDayView;
	private WheelView mTimeView;
	private RadioGroup mTypeRadioGroup;
	
	private NumericWheelAdapter	mYearAdapter;
	private LunarMonthAdapter mMonthAdapter;
	private ArrayWheelAdapter<String> mDayAdapter;
	private ArrayWheelAdapter<String> mTimeAdapter;
	/**
	 * Full label sources: getDayArray copies a prefix of mCalendarDay or mLunarDay, and the month
	 * adapter shows mCalendarMonth or mLunarMonth.
	 */
	private String[] mCalendarDay;
	private String[] mLunarDay;
	private String[] mTime;
	private LunarMonthData[] mCalendarMonth;
	private LunarMonthData[] mLunarMonth;
	
	public LunarDateTimeView(Context context) {
		super(context);
		init(context);
	}
	
	public LunarDateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.oms_mmc_date_time_layout, this);
		Resources res = context.getResources();
		
		mYearView = (WheelView) findViewById(R.id.lunar_date_year);
		mMonthView = (WheelView) findViewById(R.id.lunar_date_month);
		mDayView = (WheelView) findViewById(R.id.lunar_date_day);
		mTimeView = (WheelView) findViewById(R.id.lunar_date_time);
		
		findViewById(R.id.lunar_date_confirm_btn).setOnClickListener(mClickListener);
		
		/**
		 * 类型
		 */
		mTypeRadioGroup = (RadioGroup) findViewById(R.id.lunar_date_radiogroup);
		mTypeRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		// Codes follow resource order starting at 1, so index 0 is month 1. Only showLunarMonth
		// adds codes above 12.
		String[] calendarMonthNames = res.getStringArray(R.array.oms_mmc_calendar_month);
		mCalendarMonth = new LunarMonthData[calendarMonthNames.length];
		for (int i = 0; i < calendarMonthNames.length; i++) {
			mCalendarMonth[i] = new LunarMonthData(calendarMonthNames[i], i+1);
		}
		
		String[] lunarMonthNames = res.getStringArray(R.array.oms_mmc_lunar_month);
		mLunarMonth = new LunarMonthData[lunarMonthNames.length];
		for (int i = 0; i < lunarMonthNames.length; i++) {
			mLunarMonth[i] = new LunarMonthData(lunarMonthNames[i], i+1);
		}

		// Solar day labels are built here rather than read from resources: 31 entries, e.g. index
		// 0 is "1" plus the day unit, which covers the longest solar month.
		mCalendarDay = new String[31];
		String dayUnit = res.getString(R.string.oms_mmc_day);
		for (int i = 1; i <= 31; i++) {
			mCalendarDay[i-1] = String.valueOf(i) + dayUnit;
		}
		
		mLunarDay = res.getStringArray(R.array.oms_mmc_lunar_day);
		mTime = res.getStringArray(R.array.oms_mmc_time2);
		
		mYearAdapter = new NumericWheelAdapter(context, START_YEAR, END_YEAR);
		// Created after the month arrays because its constructor captures mCalendarMonth. The day
		// adapter starts with no data and is filled only when updateMonth first runs, e.g. through
		// updateDate.
		mMonthAdapter = new LunarMonthAdapter(context, 0);
		mDayAdapter = new ArrayWheelAdapter<String>(context, null);
		mTimeAdapter = new ArrayWheelAdapter<String>(context, mTime);
		
		mYearAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mYearAdapter.setItemTextResource(R.id.date_text);
		
		mMonthAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mMonthAdapter.setItemTextResource(R.id.date_text);
		
		mDayAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mDayAdapter.setItemTextResource(R.id.date_text);
		
		mTimeAdapter.setItemResource(R.layout.oms_mmc_lunar_date_layout_item);
		mTimeAdapter.setItemTextResource(R.id.date_text);
		
		// Every wheel reports to this view's onScrollingFinished. Every wheel is cyclic, so
		// scrolling past the last year wraps to START_YEAR.
		mYearView.setViewAdapter(mYearAdapter);
		mYearView.addScrollingListener(this);
		mYearView.setCyclic(true);
		
		mMonthView.setViewAdapter(mMonthAdapter);
		mMonthView.addScrollingListener(this);
		mMonthView.setCyclic(true);
		
		mDayView.setViewAdapter(mDayAdapter);
		mDayView.addScrollingListener(this);
		mDayView.setCyclic(true);
		
		mTimeView.setViewAdapter(mTimeAdapter);
		mTimeView.addScrollingListener(this);
		mTimeView.setCyclic(true);
	}
	
	/**
	 * 设置年份界限
	 */
	public void setLimitYear(int start, int end) {
		// Sets the max before the min and jumps to index 0, the new start year. The month and day
		// lists are rebuilt only by a later updateType, updateYear or updateMonth.
		START_YEAR = start;
		END_YEAR = end;
		mYearAdapter.setMaxValue(END_YEAR);
		mYearAdapter.setMinValue(START_YEAR);
		mYearView.setCurrentItem(0);
	}
	
	/**
	 * Type 0 checks the solar button; any other value checks the lunar one.
	 */
	private void setTypeItem(int type) {
		mTypeRadioGroup.check(type == 0 ? R.id.lunar_date_solar_radiobtn : R.id.lunar_date_lunar_radiobtn);
	}
	
	private int getCheckType() {
		// Any checked id other than the solar button, including no selection, reads as lunar type
		// 1.
		return mTypeRadioGroup.getCheckedRadioButtonId() == R.id.lunar_date_solar_radiobtn ? 0 : 1;
	}
	
	private String getTypeString(int type) {
		// type is used directly as the index into the label array.
		String[] radioTypes = getResources().getStringArray(R.array.oms_mmc_date_type);
		return radioTypes[type];
	}
	
	public void updateDate(int type, int year, int monthOfYear, int dayOfMonth, int time) {
		// Order matters: updateType sets the year range and month list that updateYear and
		// updateMonth then index, and updateDay runs after updateMonth has built the day list.
		updateType(type);
		updateYear(year);
		// updateMonth resolves the month through getPosition (a lunar leap month shifts the
		// positions of the months after it) and rebuilds the day list for this month and year.
		updateMonth(type, monthOfYear);
		updateDay(dayOfMonth);
		updateTime(time);
	}
	
	public void updateType(int type) {
		// If this changes the checked button, the radio listener runs updateType again with the
		// same type before this call continues.
		setTypeItem(type);
		
		// The code is read from the list still on screen, so the chosen month carries across the
		// switch.
		int month = mMonthAdapter.getItem(mMonthView.getCurrentItem()).month;
		// 公历没有闰月：闰月（月份 + 12）取其本月
		if (type == 0 && month > 12) month -= 12;
		int time = mTimeView.getCurrentItem();
		
		// Lunar mode stops the year wheel one year earlier, e.g. at 2048 with the default range.
		if (type == 0) {
			mYearAdapter.setMaxValue(END_YEAR);
		} else {
			mYearAdapter.setMaxValue(END_YEAR-1);
		}
		
		// Reselecting the same year lets updateYear reload lunar months; updateMonth then applies
		// the new type's month list and day count in both modes.
		updateYear(mYearView.getCurrentItem() + START_YEAR);
		updateMonth(type, month);
		updateTime(time);
	}
	
	public void updateYear(final int year) {
		// year becomes the wheel index directly, so it must lie within START_YEAR..END_YEAR.
		mYearView.setCurrentItem(year - START_YEAR);
		
		int type = getCheckType();
		if (type == 1) {
			// 农历需要重新设置月
			// The month code, not position + 1: after a leap month the positions shift by one.
			// A leap code the new year lacks falls back to its regular month.
			int monthOfYear = mMonthAdapter.getItem(mMonthView.getCurrentItem()).month;
			// Example: leap code 16 (leap 4th month) is kept in a year whose leap month is 4, but
			// becomes 4 in a year with leap month 6 or none.
			if (monthOfYear > 12 && monthOfYear - 12 != LunarCalendarConvert.getLunarLeapMonth(year)) monthOfYear -= 12;
			updateMonth(type, monthOfYear);
		}
	}
	
	public void updateMonth(final int type, final int monthOfYear) {
		int dayOfMonth;
		int maxDay;
		// Year and day come from the wheels, so the year must already be set; the current day is
		// kept when the new month is long enough.
		int year = mYearView.getCurrentItem() + START_YEAR;
		int day = mDayView.getCurrentItem() +1;
		if (type == 0) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear-1);
			cal.set(Calendar.DATE, 1);
			// E.g. year 2024, month 2 gives 29. DATE is set to 1 first so that today's day, say
			// 31, cannot roll the month forward before the maximum is read.
			maxDay = cal.getActualMaximum(Calendar.DATE);
			mMonthAdapter.showCalendarMonth();
		} else {
			int leapMonth = LunarCalendarConvert.getLunarLeapMonth(year);
			// A code above 12 counts as leap only when it matches this year's leap month, which
			// then takes its own day count.
			boolean isLeap = monthOfYear > 12 ? (monthOfYear - 12 == leapMonth) : false;
			if (isLeap) {
				maxDay = LunarCalendarConvert.getLunarLeapDays(year);
			} else {
				maxDay = LunarCalendarConvert.getLunarMonthDays(year, monthOfYear);
			}
			// Reloads the month list for this year so that a leap entry sits right after its
			// regular month.
			mMonthAdapter.showLunarMonth(leapMonth);
		}
		
		// Selection is by code, not index: with leap month 4, the regular 5th month sits at index
		// 5. An unknown code selects index 0.
		mMonthView.setCurrentItem(mMonthAdapter.getPosition(monthOfYear));
		// Clamp, e.g. day 30 in a 29-day lunar month becomes 29.
		dayOfMonth = (day > maxDay ? maxDay : day);
		
		// The day list is rebuilt before updateDay so that the selected index lies inside it. A
		// maxDay of -1 keeps the previous list.
		if (maxDay != -1) {
			mDayAdapter.setArrayData(getDayArray(type, maxDay));
		}
		updateDay(dayOfMonth);
	}
	
	public void updateDay(int dayOfMonth) {
		// dayOfMonth is 1-based; the wheel index is dayOfMonth - 1.
		mDayView.setCurrentItem(dayOfMonth-1);
	}
	
	public void updateTime(int time) {
		// time is the wheel index itself, one per entry of the time name array.
		mTimeView.setCurrentItem(time);
	}
	
	/** 类型 */
	public int getType() {
		return getCheckType();
	}
	
	/**  年 */
	public int getYear() {
		return mYearView.getCurrentItem() + START_YEAR;
	}
	
	/** 月 */
	public int getMonthOfYear() {
		// Returns list position + 1, not the month code. After a lunar leap month this is one
		// higher than the month, and the leap entry reads as leap month + 1; onDateChange undoes
		// this.
		return mMonthView.getCurrentItem()+1;
	}
	
	/** 日 */
	public int getDayOfMonth() {
		return mDayView.getCurrentItem()+1;
	}
	
	/** 时 */
	public int getTime() {
		return mTimeView.getCurrentItem();
	}
	
	/**
	 * Adds an outside listener to every wheel. This view stays registered from init as well.
	 */
	public void addScrollingListener(WheelView.OnWheelScrollListener listener) {
		mYearView.addScrollingListener(listener);
		mMonthView.addScrollingListener(listener);
		mDayView.addScrollingListener(listener);
		mTimeView.addScrollingListener(listener);
	}
	
	/**
	 * Removes wheel scrolling listener
	 * @param listener the listener
	 */
	public void removeScrollingListener(WheelView.OnWheelScrollListener listener) {
		mYearView.removeScrollingListener(listener);
		mMonthView.removeScrollingListener(listener);
		mDayView.removeScrollingListener(listener);
		mTimeView.removeScrollingListener(listener);
	}

	/**
	 * Outside listeners only; this view registers no changing listener itself.
	 */
	public void addChangingListener(WheelView.OnWheelChangedListener listener) {
		mYearView.addChangingListener(listener);
		mMonthView.addChangingListener(listener);
		mDayView.addChangingListener(listener);
		mTimeView.addChangingListener(listener);
	}
	
	public void removeChangingListener (WheelView.OnWheelChangedListener listener) {
		mYearView.removeChangingListener(listener);
		mMonthView.removeChangingListener(listener);
		mDayView.removeChangingListener(listener);
		mTimeView.removeChangingListener(listener);
	}
	
	/**
	 * Copies the first len labels. len may not exceed the source length (31 for solar, the lunar
	 * day array's length for lunar), or arraycopy throws.
	 */
	private String[] getDayArray(int type, int len) {
		String[] days = new String[len];
		String[] sDays = null;
		if (type == 0) {
			sDays = mCalendarDay;
		} else {
			sDays = mLunarDay;
		}
		System.arraycopy(sDays, 0, days, 0, days.length);
		return days;
	}
	
	public RadioGroup getTypeView() {
		return mTypeRadioGroup;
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

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Recomputation waits until a scroll ends, so positions passed during a fling rebuild
		// nothing.
		change(wheel);
	}
	
	private void change(WheelView wheel) {
		// Only the year and month wheels affect other wheels; day and hour changes need no
		// follow-up.
		if (wheel == mYearView) {
			updateYear(mYearView.getCurrentItem() + START_YEAR);
		} else if (wheel == mMonthView) {
			// Reads the code at that position, so a leap entry yields month + 12.
			int month = mMonthAdapter.getItem(mMonthView.getCurrentItem()).month;
			updateMonth(getCheckType(), month);
		}
	}
	
	/**
	 * Field initializers run right after super() returns and before init() in the constructor
	 * body, so init registers non-null listeners.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onDateChange();
		}
	};
	
	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int type = getCheckType();
			updateType(type);
		}
	};
	
	protected void onDateChange() {
		// Collects the wheel values, formats the display text from the shown labels, then for
		// lunar converts to a solar date before reporting.
		int type = getType();
		int year = getYear();
		int month = getMonthOfYear();
		int day = getDayOfMonth();
		int time = getTime();
		
		Resources res = getContext().getResources();
		String yearUnit = res.getString(R.string.oms_mmc_year);
		// Fills in the type label, year text, year unit, month label, day label and hour text, in
		// that order.
		String fmt = "%s %s" + yearUnit + "%s%s%s";
		CharSequence ttype = getTypeString(type);
		CharSequence tyear = mYearAdapter.getItemText(year - START_YEAR);
		// month is still list position + 1 here, so month - 1 is the entry shown, leap entry
		// included.
		CharSequence tmon = mMonthAdapter.getItemText(month-1);
		CharSequence tday = mDayAdapter.getItemText(day-1);
		CharSequence ttime = null;
		if (type == 1) {
			String[] times = res.getStringArray(R.array.oms_mmc_time2);
			// Lunar takes the first two characters of the time name. Solar shows the wheel index
			// followed by the hour unit.
			ttime = times[time].substring(0, 2);
		} else {
			ttime = time + res.getString(R.string.oms_mmc_hour);
		}
		
		String content = String.format(fmt, ttype, tyear, tmon, tday, ttime);
		if (type == 1) {
			// 当前日期是否选择了闰月
			int leapMonth = LunarCalendarConvert.getLunarLeapMonth(year);
			// E.g. leap month 4: position value 5 is the leap entry and becomes code 16, position
			// value 6 becomes regular month 5, and values up to 4 stay as they are.
			boolean isLeap = leapMonth > 0 && month == leapMonth+1;
			if (leapMonth != 0 && month > leapMonth) {
				month -= 1;
			}
			if (isLeap) {
				month += 12;
			}
			
			// Converts the lunar code (leap as month + 12) to a Calendar and reads its solar
			// fields, so the listener gets a solar year, month and day in both modes.
			Calendar cal = LunarCalendarConvert.lundarToSolar(year, month, day);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH)+1;
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		
		// Called without a null check, so setOnDateSetListener must run before the confirm button
		// is pressed.
		mOnDateSetListener.onDateSet(this, type, year, month, day, time, content);
	}
	
	OnDateSetListener mOnDateSetListener;
	public void setOnDateSetListener(OnDateSetListener dateSetListener) {
		mOnDateSetListener = dateSetListener;
	}
	
	public interface OnDateSetListener {
		void onDateSet(LunarDateTimeView view, int type, int year, int month, int day, int hour, String content);
	}
	
	/**
	 * items points at either a shared month array or a 13-entry lunar copy; getItem, getPosition
	 * and getItemText all read whichever is current.
	 */
	private class LunarMonthAdapter extends AbstractWheelTextAdapter {
		private Context mContext;
		private LunarMonthData[] items;
		
		protected LunarMonthAdapter(Context context, int type) {
			super(context);
			this.mContext = context;
			// Reads the outer arrays, so init must build them before constructing this adapter.
			items = type == 0 ? mCalendarMonth : mLunarMonth;
		}
		
		public LunarMonthData getItem(int index) {
			return items[index];
		}
		
		public int getPosition(int month) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].month == month)
					return i;
			}
			// Fallback for a code missing from the current list, such as a leap code after a
			// switch to a year without that leap month.
			return 0;
		}
		
		@Override
		public int getItemsCount() {
			return items != null ? items.length : 0;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return index >= 0 && items != null && index < items.length ? items[index].item : null;
		}

		/**
		 * 显示阳历月份
		 */
		public void showCalendarMonth() {
			items = mCalendarMonth;
			notifyDataChangedEvent();
		}
		
		/**
		 * 显示阴历月份
		 * (若有闰月，需在相应月份后插入一个闰月)
		 */
		public void showLunarMonth(int month) {
			if (month > 0) {
				// E.g. leap month 4: months 1-4 go to slots 0-3, the leap entry with code 16 to
				// slot 4, and months 5-12 to slots 5-12. A 12-name lunar array fills all 13 slots
				// exactly.
				LunarMonthData[] newArrayData = new LunarMonthData[13];
				System.arraycopy(mLunarMonth, 0, newArrayData, 0, month);
				String leapMonth = mContext.getResources().getStringArray(R.array.oms_mmc_leap_month)[month-1];
				newArrayData[month] = new LunarMonthData(leapMonth, month+12);
				System.arraycopy(mLunarMonth, month, newArrayData, month+1, mLunarMonth.length - month);
				items = newArrayData;
			} else {
				items = mLunarMonth;
			}
			notifyDataChangedEvent();
		}
	}
	
	/**
	 * Pairs a display label with its month code: 1-12, or leap month + 12.
	 */
	class LunarMonthData {
		public LunarMonthData(String item, int month) {
			this.item = item;
			this.month = month;
		}
		String item;
		int month;
	}
}
