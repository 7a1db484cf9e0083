/*
 * Lets a view take clicks based on a time stored in default shared preferences under a per-wrapper
 * key. A click inside the valid window runs the caller's listener and disables the view.
 * onPayBack(true) stores the current time, which keeps the view disabled for six hours, while
 * onPayBack(false) enables it again.
 */
package oms.mmc.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;

import oms.mmc.util.L;

/**
 * PayBackWrapper  输入灵机付费界面返回使用
 *
 */
public class MMCPayBackViewWrapper implements OnPayBackListener {

	/**
	 * Six hours, so a time saved at 1,000 ms becomes valid again at 21,601,000 ms.
	 */
	private static final long VALID_DALAY = DateUtils.HOUR_IN_MILLIS * 6;

	private static final String KEY_DEFAULT = "mmc_pbck_last";
	private Context mContext;
	private View mView;
	private OnClickListener mOnClickListener;
	private String mSavedKey = KEY_DEFAULT;

	private MMCPayBackViewWrapper(View v, String key) {
		mView = v;
		mContext = v.getContext();
		mSavedKey = key;
		init();
	}
	
	/**
	 * 使用指定的key值来存储数据
	 * @param v 
	 * @param key
	 * @return
	 */
	public static MMCPayBackViewWrapper wrap(View v, String key) {
		return new MMCPayBackViewWrapper(v, key);
	}

	/**
	 * 使用默认的key值来存储
	 * @param v
	 * @return
	 */
	public static MMCPayBackViewWrapper wrap(View v) {
		return wrap(v, KEY_DEFAULT);
	}

	private void init() {
		boolean isValid = isTimeValid(System.currentTimeMillis());
		if (!isValid) {
			mView.setClickable(false);
		} else {
			mView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					L.d("[paybutton] onclicked");
					// The time is checked again on every click, because the view may stay on
					// screen while onPayBack stores a newer time.
					boolean isValid = isTimeValid(System.currentTimeMillis());
					if (isValid) {
						if (mOnClickListener != null) {
							mOnClickListener.onClick(v);
						}

						mView.setClickable(false);
					}
				}
			});
		}
	}

	
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public void onPayBack(boolean backed) {
		if (backed) {
			setLastClickTime(System.currentTimeMillis());
			mView.setClickable(false);
		} else {
			mView.setClickable(true);
		}
	}

	/**
	 * 
	 * @param nowTime
	 *            当前时间
	 * @return
	 */
	private boolean isTimeValid(long nowTime) {
		long saveTime = getLastClickTime();
		// A stored 0 means no time has been saved yet, so a new view starts out valid.
		return (0 == saveTime) || (nowTime - saveTime >= VALID_DALAY);
	}

	private void setLastClickTime(long time) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		sp.edit().putLong(mSavedKey, time).commit();
	}

	private long getLastClickTime() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.getLong(mSavedKey, 0l);
	}
}
