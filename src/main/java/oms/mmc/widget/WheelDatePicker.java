/*
 * A date picker built from three wheels: year 1900–2100, month and day. Month positions are
 * 0-based like Calendar.MONTH, while year and day positions are offsets from 1900 and 1. A change
 * on the year or month wheel rebuilds the day wheel to list only that month's days, clamping the
 * selected day.
 */
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.R;
import oms.mmc.widget.wheel.NumericWheelAdapter;

public class WheelDatePicker extends FrameLayout {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;
	WheelView mYearView;
	WheelView mMonthView;
	WheelView mDayView;

	WheelView.OnWheelChangedListener mOnWheelChangedListener = new WheelView.OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateDays(mYearView, mMonthView, mDayView);
		}
	};

	public WheelDatePicker(Context context) {
		super(context);
		init(context);
	}

	public WheelDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.oms_mmc_date_wheel, this);

		mYearView = (WheelView) findViewById(R.id.year);
		mMonthView = (WheelView) findViewById(R.id.month);
		mDayView = (WheelView) findViewById(R.id.day);

		mMonthView.setCyclic(true);
		mDayView.setCyclic(true);

		Calendar calendar = Calendar.getInstance();
		mYearView.setViewAdapter(new NumericWheelAdapter(getContext(), START_YEAR, END_YEAR));
		mMonthView.setViewAdapter(new MonthNumericAdapter(context, 1, 12));

		// Month is set before updateDays, which reads it to size the day list; the day is set
		// after, because updateDays replaces the day adapter.
		mYearView.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		mMonthView.setCurrentItem(calendar.get(Calendar.MONTH));

		mYearView.addChangingListener(mOnWheelChangedListener);
		mMonthView.addChangingListener(mOnWheelChangedListener);

		updateDays(mYearView, mMonthView, mDayView);
		mDayView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	public void init(int year, int monthOfYear, int dayOfMonth, WheelView.OnWheelChangedListener listener) {
		updateDate(year, monthOfYear, dayOfMonth);
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is 0-based; dayOfMonth is 1-based.
		mYearView.setCurrentItem(year - START_YEAR);
		mMonthView.setCurrentItem(monthOfYear);
		mDayView.setCurrentItem(dayOfMonth - 1);
	}

	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, START_YEAR + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Setting day 1 stops today's day rolling the date forward, since day 31 with February
		// would become March.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new NumericWheelAdapter(getContext(), 1, maxDays, "%02d"));
		// Keeps the selected day unless the month is shorter; day 31 moving to February 2023 gives
		// 28.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	public int getYear() {
		return mYearView.getCurrentItem() + START_YEAR;
	}

	public int getMonth() {
		// 0-based, so January is 0.
		return mMonthView.getCurrentItem();
	}

	public int getDayOfMonth() {
		return mDayView.getCurrentItem() + 1;
	}

	private class MonthNumericAdapter extends NumericWheelAdapter {

		public MonthNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
		}

		@Override
		protected void configureTextView(TextView view) {
			String month = view.getText().toString();
			// Labels 1 to 12 get 月 appended before the base styling.
			view.setText(month + "月");
			super.configureTextView(view);
		}
	}
}
