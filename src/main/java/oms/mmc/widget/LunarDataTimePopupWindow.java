/*
 * Wraps a LunarDateTimeView in a full-width, focusable popup that closes when the date is
 * confirmed or when the user touches outside it. The view's listener dismisses the popup before
 * passing the values on, so the caller's listener runs with the window already closed.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Calendar;

/**
 * 弹出的公历/农历日期时间选择窗口，内容为 LunarDateTimeView；按确定后把日期交给监听器并关闭。
 */
public class LunarDataTimePopupWindow extends PopupWindow {
	private final LunarDateTimeView mDateTimeView;

	public LunarDataTimePopupWindow(Context context, final LunarDateTimeView.OnDateSetListener listener) {
		super(context);
		mDateTimeView = new LunarDateTimeView(context);
		mDateTimeView.setOnDateSetListener(new LunarDateTimeView.OnDateSetListener() {
			@Override
			public void onDateSet(LunarDateTimeView view, int type, int year, int month, int day, int hour, String content) {
				dismiss();
				if (listener != null) {
					listener.onDateSet(view, type, year, month, day, hour, content);
				}
			}
		});
		// 默认选中今天（公历）
		Calendar today = Calendar.getInstance();
		// Calendar months start at 0, so adding 1 turns March, stored as 2, into 3 for the view.
		int month = today.get(Calendar.MONTH) + 1;
		mDateTimeView.updateDate(0, today.get(Calendar.YEAR), month, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.HOUR_OF_DAY));
		mDateTimeView.updateMonth(0, month);

		setContentView(mDateTimeView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}
}
