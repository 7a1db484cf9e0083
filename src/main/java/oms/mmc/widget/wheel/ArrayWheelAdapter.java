/*
 * Backs a wheel with an array, one item per element, and setArrayData swaps the array and tells
 * the wheel to refresh.
 */
package oms.mmc.widget.wheel;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，数组可为 null（没有条目）
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	public void setArrayData(T[] items) {
		this.items = items;
		notifyDataChangedEvent();
	}

	@Override
	public CharSequence getItemText(int index) {
		if (items != null && index >= 0 && index < items.length) {
			T item = items[index];
			// CharSequence elements are returned as they are, so styled text survives; anything
			// else goes through String.valueOf, so a null element shows as "null".
			return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items != null ? items.length : 0;
	}
}
