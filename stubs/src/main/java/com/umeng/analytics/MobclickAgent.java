// Stand-in for the Umeng analytics SDK (MobclickAgent); own code written from the app's callers.
// Nothing is sent anywhere: events are only logged, error reports are kept in memory for tests to read, and
// online parameters come only from what a run or a test sets with setOnlineConfigParam(s).
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static final Map<String, String> sConfigParams = new HashMap<String, String>();
	private static final List<String> sErrors = new ArrayList<String>();
	private static UmengOnlineConfigureListener sOnlineListener;

	// ---------- online parameters ----------

	/** Sets (or, with null, removes) one online parameter; for a run's set-up or a test. */
	public static synchronized void setOnlineConfigParam(String key, String value) {
		if (value == null) {
			sConfigParams.remove(key);
		} else {
			sConfigParams.put(key, value);
		}
	}

	/** Replaces all online parameters; for a run's set-up or a test. */
	public static synchronized void setOnlineConfigParams(Map<String, String> params) {
		sConfigParams.clear();
		if (params != null) {
			sConfigParams.putAll(params);
		}
	}

	/** The online parameter, or "" when none was set. */
	public static synchronized String getConfigParams(Context context, String key) {
		String value = sConfigParams.get(key);
		return value == null ? "" : value;
	}

	public static synchronized void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sOnlineListener = listener;
	}

	/** Hands the current parameters to the listener on the main thread. */
	public static void updateOnlineConfig(Context context) {
		final UmengOnlineConfigureListener listener;
		final JSONObject json;
		synchronized (MobclickAgent.class) {
			listener = sOnlineListener;
			json = new JSONObject(sConfigParams);
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onDataReceived(json);
				}
			});
		}
	}

	// ---------- sessions and events ----------

	public static void onResume(Context context) {
		record("resume " + name(context));
	}

	public static void onPause(Context context) {
		record("pause " + name(context));
	}

	public static void onPageStart(String page) {
		record("pageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("pageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("event " + eventId + " " + map);
	}

	public static void onEventBegin(Context context, String eventId) {
		record("eventBegin " + eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		record("eventBegin " + eventId + " " + label);
	}

	public static void onEventEnd(Context context, String eventId) {
		record("eventEnd " + eventId);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		record("eventEnd " + eventId + " " + label);
	}

	public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String flag) {
		record("kvEventBegin " + eventId + " " + flag + " " + map);
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
		record("kvEventEnd " + eventId + " " + flag);
	}

	public static void onKillProcess(Context context) {
		record("killProcess");
	}

	public static void reportError(Context context, String error) {
		synchronized (MobclickAgent.class) {
			sErrors.add(error);
		}
		Log.i(TAG, "reportError " + error);
	}

	/** For tests: the error reports recorded so far. */
	public static synchronized List<String> getReportedErrors() {
		return new ArrayList<String>(sErrors);
	}

	private static void record(String text) {
		Log.d(TAG, text);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
