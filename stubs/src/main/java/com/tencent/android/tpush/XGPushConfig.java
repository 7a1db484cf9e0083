// Stand-in for the Tencent XG push SDK (XGPushConfig); own code written from the app's callers.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's XG access id and key.
 */
public class XGPushConfig {

	static final String PREFS = "xg_push_stand_in";

	public static void setAccessId(Context context, long accessId) {
		prefs(context).edit().putLong("access_id", accessId).commit();
	}

	public static void setAccessKey(Context context, String accessKey) {
		prefs(context).edit().putString("access_key", accessKey).commit();
	}

	/** 0 when not set. */
	public static long getAccessId(Context context) {
		return prefs(context).getLong("access_id", 0L);
	}

	/** null when not set. */
	public static String getAccessKey(Context context) {
		return prefs(context).getString("access_key", null);
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
