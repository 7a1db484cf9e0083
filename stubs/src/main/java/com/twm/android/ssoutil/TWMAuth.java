/*
 * Stand-in for Taiwan Mobile's sign-in SDK (com.twm.android.ssoutil.TWMAuth). There is no
 * Taiwan Mobile account here: every sign-in is refused through onError.
 */
package com.twm.android.ssoutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TWMAuth {
	private static final int ERROR_SIGN_IN_REFUSED = 1;

	public TWMAuth(int timeoutSeconds) {
	}

	public void getLoginData(Activity activity, final TWMAuthListener listener, String networkType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onError(ERROR_SIGN_IN_REFUSED, "sign-in refused", null);
			}
		});
	}
}
