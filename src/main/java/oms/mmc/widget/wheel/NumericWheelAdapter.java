/*
 * Backs a wheel with the consecutive integers from minValue to maxValue inclusive: index i shows
 * minValue + i, formatted when a format is given, and each setter tells the wheel to refresh.
 */
package oms.mmc.widget.wheel;

import android.content.Context;

/**
 * 从 minValue 到 maxValue 的整数滚轮适配器，format 为 String.format 的格式（为空时直接显示数字）
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		notifyDataChangedEvent();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		notifyDataChangedEvent();
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// For example, with minValue 1, format "%02d" and index 4, the value is 5 and the text
			// is "05".
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count, e.g. 1 to 12 gives 12 items; a maxValue below minValue gives 0 items
		// rather than a negative count.
		return Math.max(0, maxValue - minValue + 1);
	}
}
