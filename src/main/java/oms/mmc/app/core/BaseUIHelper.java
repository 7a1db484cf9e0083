/*
 * Forwards one Activity's page lifecycle and analytics events to the Umeng MobclickAgent, and
 * gives access to that Activity's application and version helper. onCreate must be called first,
 * because every other method reads the stored Activity. An event id may be any object: a Class is
 * reported by its simple name, and anything else by its String.valueOf text.
 */
package oms.mmc.app.core;

import android.app.Activity;
import android.app.Application;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.versionhelper.MMCVersionHelper;

public class BaseUIHelper implements BaseUIInterface {

	Activity mActivity;

	public void onCreate(Activity activity) {
		this.mActivity = activity;
	}

	public void onResume() {
		MobclickAgent.onResume(mActivity);
	}
	
	/**
	 * A fragment is tracked both as a page and as a timed event under the same id, so
	 * onFragmentPause must get the same id to close both.
	 */
	public void onFragmentResume(String event_id) {
		MobclickAgent.onPageStart(event_id);
		MobclickAgent.onEventBegin(mActivity, event_id);
	}

	public void onPause() {
		MobclickAgent.onPause(mActivity);
	}
	
	public void onFragmentPause(String event_id) {
		MobclickAgent.onPageEnd(event_id);
		MobclickAgent.onEventEnd(mActivity, event_id);
	}

	@Override
	public void onEvent(Object obj) {
		MobclickAgent.onEvent(mActivity, getObjectString(obj));
	}

	@Override
	public void onEvent(Object obj, HashMap<String, String> map) {
		MobclickAgent.onEvent(mActivity, getObjectString(obj), map);
	}

	@Override
	public void onEvent(Object event_id, String label) {
		MobclickAgent.onEvent(mActivity, getObjectString(event_id), label);
	}

	@Override
	public void onEventEnd(Object obj) {
		MobclickAgent.onEventEnd(mActivity, getObjectString(obj));
	}

	@Override
	public void onEventBegin(Object event_id) {
		MobclickAgent.onEventBegin(mActivity, getObjectString(event_id));
	}

	@Override
	public void onEventBegin(Object event_id, String label) {
		MobclickAgent.onEventBegin(mActivity, getObjectString(event_id), label);
	}

	@Override
	public void onKVEventBegin(Object event_id, HashMap<String, String> map, String ekvFlag) {
		MobclickAgent.onKVEventBegin(mActivity, getObjectString(event_id), map, ekvFlag);
	}

	@Override
	public void onEventEnd(Object event_id, String label) {
		MobclickAgent.onEventEnd(mActivity, getObjectString(event_id), label);
	}

	@Override
	public void onKVEventEnd(Object event_id, String ekvFlag) {
		MobclickAgent.onKVEventEnd(mActivity, getObjectString(event_id), ekvFlag);
	}

	private String getObjectString(Object obj) {
		String event_id = String.valueOf(obj);
		// A Class maps to its simple name, for example MainActivity.class gives "MainActivity"; a
		// null id gives "null".
		if (obj instanceof Class) {
			Class<?> clazz = (Class<?>) obj;
			event_id = clazz.getSimpleName();
		}
		return event_id;
	}

	@Override
	public MMCApplication getMMCApplication() {
		Application application = mActivity.getApplication();
		// Returns null when the application is not an MMCApplication, instead of failing the cast.
		if (!(application instanceof MMCApplication)) {
			application = null;
		}
		return (MMCApplication) application;
	}

	@Override
	public MMCVersionHelper getVersionHelper() {
		// Throws NullPointerException when the application is not an MMCApplication, since
		// getMMCApplication then returns null.
		return getMMCApplication().getMMCVersionHelper();
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}
}
