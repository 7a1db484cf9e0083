/*
 * A plain Activity base that forwards onCreate, onPause, onResume and every analytics event
 * overload to one BaseUIHelper. It also answers BaseUIInterface's getters for the application and
 * version helper from that helper. Subclasses that override these lifecycle methods must call
 * super, or the helper misses the callback.
 */
package oms.mmc.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

import oms.mmc.app.core.BaseUIHelper;
import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.versionhelper.MMCVersionHelper;

/**
 * 普通Activity的基类，和BaseFragmentActivity一样把统计等动作交给BaseUIHelper。
 */
public class BaseActivity extends Activity implements BaseUIInterface {

	/**
	 * Created by the field initializer, so it is non-null even before onCreate. It only receives
	 * the activity in onCreate(this).
	 */
	BaseUIHelper mActivityHelper = new BaseUIHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the helper is handed an activity the framework has already
		// set up.
		mActivityHelper.onCreate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// super.onPause comes first as Activity requires, and the helper is notified afterwards.
		// onResume follows the same order.
		mActivityHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityHelper.onResume();
	}

	@Override
	public void onEvent(Object event_id) {
		// Each event overload passes its arguments through unchanged. Behaviour for an unknown
		// event_id is whatever the helper does.
		mActivityHelper.onEvent(event_id);
	}

	@Override
	public void onEvent(Object event_id, HashMap<String, String> map) {
		mActivityHelper.onEvent(event_id, map);
	}

	@Override
	public void onEvent(Object event_id, String label) {
		mActivityHelper.onEvent(event_id, label);
	}

	@Override
	public void onEventBegin(Object event_id) {
		mActivityHelper.onEventBegin(event_id);
	}

	@Override
	public void onEventBegin(Object event_id, String label) {
		mActivityHelper.onEventBegin(event_id, label);
	}

	@Override
	public void onKVEventBegin(Object event_id, HashMap<String, String> map, String ekvFlag) {
		mActivityHelper.onKVEventBegin(event_id, map, ekvFlag);
	}

	@Override
	public void onEventEnd(Object event_id) {
		mActivityHelper.onEventEnd(event_id);
	}

	@Override
	public void onEventEnd(Object event_id, String label) {
		mActivityHelper.onEventEnd(event_id, label);
	}

	@Override
	public void onKVEventEnd(Object event_id, String ekvFlag) {
		mActivityHelper.onKVEventEnd(event_id, ekvFlag);
	}

	@Override
	public MMCApplication getMMCApplication() {
		return mActivityHelper.getMMCApplication();
	}

	@Override
	public MMCVersionHelper getVersionHelper() {
		return mActivityHelper.getVersionHelper();
	}

	@Override
	public Activity getActivity() {
		// Lets code that only holds a BaseUIInterface reach the Activity itself.
		return this;
	}
}
