// Stand-in for the Tencent XG push SDK (delivery of results and messages to the app); own code
// written from the app's callers and its AccessRunner.
package com.tencent.android.tpush.service.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers results and messages to the app's XGPushBaseReceiver as broadcasts to its own package,
 * posted to the main thread through AccessRunner.
 */
public class CallbackManager {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private CallbackManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static CallbackManager getInstance(Context context) {
		return new CallbackManager(context);
	}

	/** Queues the broadcast of action with extras. */
	public void post(String action, Bundle extras) {
		mHandler.post(new AccessRunner(new CallbackTask(this, action, extras)));
	}

	static void invokeCallback(CallbackManager manager, String action, Bundle extras) {
		Intent intent = new Intent(action);
		intent.setPackage(manager.mContext.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		manager.mContext.sendBroadcast(intent);
	}
}
