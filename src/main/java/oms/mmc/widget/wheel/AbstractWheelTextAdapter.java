/*
 * Builds the item views for a wheel from text: subclasses supply only the item count and the text
 * at each index, and getItemView creates or reuses a view, puts that text in it and styles the
 * default TextView. Observers registered here are told of data changes through
 * notifyDataChangedEvent, which subclasses call from their data setters.
 */
package oms.mmc.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的文字适配器：每一项是一个显示 getItemText 文字的视图。
 * 未设置条目布局时使用默认的 TextView（由 configureTextView 设置样式）。
 */
public abstract class AbstractWheelTextAdapter {
	/** 未设置布局时的默认条目：一个 TextView */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * -1 means getItemView builds a plain TextView; any other value is inflated as a layout
	 * resource.
	 */
	protected int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
	/**
	 * 0 means the item view itself is the TextView; otherwise this is the id of the TextView
	 * looked up inside the item view.
	 */
	protected int itemTextResourceId;

	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * 获得第 index 项的视图，convertView 不为空时复用它
	 */
	public View getItemView(int index, View convertView) {
		// An out-of-range index, including any index when the count is 0, gives no view at all.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				view = new TextView(context);
			} else {
				// Inflated with no parent, so the root's own layout params are not applied, which
				// is why params are set just below.
				view = inflater.inflate(itemResourceId, null);
			}
			// 滚轮不把条目加入布局，条目须自带布局参数，否则 TextView 重新布局时出错
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// With a text id set, the text goes to the child found by that id rather than to the whole
		// item view.
		TextView textView = (itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId) : (TextView) view);
		CharSequence text = getItemText(index);
		// A null text from a subclass shows as an empty item instead of keeping the old text of a
		// reused view.
		textView.setText(text == null ? "" : text);
		// Only the default TextView gets the built-in style, and it is reapplied on every call,
		// reused views included; inflated layouts keep their own styling.
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			configureTextView(textView);
		}
		return view;
	}

	/**
	 * 设置默认条目 TextView 的样式（文字已设置好）
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		// 8dp turned into pixels and truncated, e.g. density 1.5 gives 12 px and density 2.0 gives
		// 16 px on each side.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		// 单行用 maxLines：居中的 singleLine 文字只在连上窗口后才滚入视图，而滚轮画的条目不连窗口
		view.setMaxLines(1);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		// Duplicates are kept, so an observer added twice is called twice, and each unregister
		// removes one entry.
		observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * 数据已改变，通知滚轮刷新
	 */
	protected void notifyDataChangedEvent() {
		// Iterates over a copy so an observer that registers or unregisters inside onChanged
		// cannot break the loop.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}
}
