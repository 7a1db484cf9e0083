// Stand-in for the Tencent XG push SDK (XGPushManager); own code written from the app's callers.
// There is no push server: registration and tags stay on the device (the token and tags in
// preferences), results come back to the app's XGPushBaseReceiver as broadcasts, and a test pushes
// a notification to a registered app with pushNotification.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.android.tpush.service.callback.CallbackManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String ACTION_PUSH_CANCELLED = "com.tencent.android.tpush.action.PUSH_CANCELLED.RESULT";

	/** Extra of ACTION_FEEDBACK: which result it carries. */
	public static final String EXTRA_FEEDBACK = "TPUSH.FEEDBACK";
	public static final String EXTRA_ERROR_CODE = "TPUSH.ERRORCODE";
	public static final String EXTRA_TAG = "tagName";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_TITLE = "_title";
	public static final String EXTRA_CONTENT = "_content";
	public static final String EXTRA_CUSTOM_CONTENT = "_custom_content";
	public static final String EXTRA_PUSH_MESSAGE = "pushmessage";

	public static final int FEEDBACK_REGISTER = 1;
	public static final int FEEDBACK_UNREGISTER = 2;
	public static final int FEEDBACK_SET_TAG = 3;
	public static final int FEEDBACK_DELETE_TAG = 4;
	public static final int FEEDBACK_SHOWED = 5;

	/** Error code when the access id or key has not been set. */
	public static final int ERROR_NOT_CONFIGURED = -1;

	private static final String KEY_TAGS = "tags";
	private static final String KEY_TOKEN = "token";

	public static void registerPush(Context context) {
		registerPush(context, null);
	}

	public static void registerPush(Context context, String account) {
		Bundle b = new Bundle();
		int code = errorCode(context);
		if (code == 0) {
			SharedPreferences sp = XGPushConfig.prefs(context);
			String token = sp.getString(KEY_TOKEN, null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_TOKEN, token).commit();
			}
			b.putString(EXTRA_TOKEN, token);
			b.putString(EXTRA_ACCOUNT, account);
		}
		feedback(context, FEEDBACK_REGISTER, code, b);
	}

	/** Forgets the device token: the next registration gets a new one. */
	public static void unregisterPush(Context context) {
		XGPushConfig.prefs(context).edit().remove(KEY_TOKEN).commit();
		feedback(context, FEEDBACK_UNREGISTER, 0, new Bundle());
	}

	public static void setTag(Context context, String tag) {
		changeTag(context, tag, true);
	}

	public static void deleteTag(Context context, String tag) {
		changeTag(context, tag, false);
	}

	private static void changeTag(Context context, String tag, boolean add) {
		int code = errorCode(context);
		if (code == 0) {
			Set<String> tags = getTags(context);
			if (add) {
				tags.add(tag);
			} else {
				tags.remove(tag);
			}
			XGPushConfig.prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
		}
		Bundle b = new Bundle();
		b.putString(EXTRA_TAG, tag);
		feedback(context, add ? FEEDBACK_SET_TAG : FEEDBACK_DELETE_TAG, code, b);
	}

	/** The tags set so far (a copy). */
	public static Set<String> getTags(Context context) {
		return new HashSet<String>(XGPushConfig.prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
	}

	/** The stand-in keeps no connection to a server, so there is nothing to do per Activity. */
	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}

	/**
	 * For tests: pushes a notification to the app, delivered as the "notification showed" result
	 * with the notification's settings (pushMessage, a JSON text) and texts.
	 *
	 * @return false when the app has not set its access id and key or has not registered (nothing is delivered)
	 */
	public static boolean pushNotification(Context context, String title, String content, String customContent,
			String pushMessage) {
		if (errorCode(context) != 0 || XGPushConfig.prefs(context).getString(KEY_TOKEN, null) == null) {
			return false;
		}
		Bundle b = new Bundle();
		b.putString(EXTRA_TITLE, title);
		b.putString(EXTRA_CONTENT, content);
		b.putString(EXTRA_CUSTOM_CONTENT, customContent);
		b.putString(EXTRA_PUSH_MESSAGE, pushMessage);
		feedback(context, FEEDBACK_SHOWED, 0, b);
		return true;
	}

	private static void feedback(Context context, int type, int errorCode, Bundle b) {
		b.putInt(EXTRA_FEEDBACK, type);
		b.putInt(EXTRA_ERROR_CODE, errorCode);
		CallbackManager.getInstance(context).post(ACTION_FEEDBACK, b);
	}

	private static int errorCode(Context context) {
		if (XGPushConfig.getAccessId(context) == 0 || XGPushConfig.getAccessKey(context) == null) {
			return ERROR_NOT_CONFIGURED;
		}
		return 0;
	}
}
