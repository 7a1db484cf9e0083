package oms.mmc.qifumingdeng;

import android.app.Activity;
import android.os.Bundle;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.core.BaseUIHelper;
import oms.mmc.versionhelper.MMCVersionHelper;

/**
 * 应用内Activity的基类：提供库的 getActivity / getMMCApplication / getVersionHelper，
 * 并记录当前在前台的Activity（onResume 时设置，onPause 时清除）。
 */
public class MyBaseActivity extends Activity {

	BaseUIHelper mActivityHelper = new BaseUIHelper();

	/**
	 * 当前在前台的Activity，没有时为null
	 */
	private static Activity sForegroundActivity;

	public static Activity getForegroundActivity() {
		return sForegroundActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityHelper.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityHelper.onResume();
		sForegroundActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityHelper.onPause();
		// 只清除自己，避免覆盖已经进入前台的其它Activity
		if (sForegroundActivity == this) {
			sForegroundActivity = null;
		}
	}

	public Activity getActivity() {
		return this;
	}

	public MMCApplication getMMCApplication() {
		return mActivityHelper.getMMCApplication();
	}

	public MMCVersionHelper getVersionHelper() {
		return mActivityHelper.getVersionHelper();
	}
}
