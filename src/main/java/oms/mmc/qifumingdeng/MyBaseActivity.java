/*
 * Keeps a static reference to whichever subclass activity is currently resumed. Code without an
 * Activity at hand can reach the one in front through getForegroundActivity.
 */
package oms.mmc.qifumingdeng;

import android.app.Activity;

import oms.mmc.app.BaseActivity;

/**
 * 应用内Activity的基类：库的 BaseActivity（getActivity / getMMCApplication / getVersionHelper），
 * 并记录当前在前台的Activity（onResume 时设置，onPause 时清除）。
 */
public class MyBaseActivity extends BaseActivity {

	/**
	 * 当前在前台的Activity，没有时为null
	 */
	private static Activity sForegroundActivity;

	public static Activity getForegroundActivity() {
		return sForegroundActivity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		sForegroundActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 只清除自己，避免覆盖已经进入前台的其它Activity
		if (sForegroundActivity == this) {
			sForegroundActivity = null;
		}
	}
}
