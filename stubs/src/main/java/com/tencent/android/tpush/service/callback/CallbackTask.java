// Stand-in for the Tencent XG push SDK (a queued callback); own code written from the app's
// AccessRunner, which runs these tasks.
package com.tencent.android.tpush.service.callback;

import android.os.Bundle;

/**
 * One result for the app: the broadcast action to send and its extras.
 */
class CallbackTask {
	final CallbackManager manager;
	final String callback;
	final Bundle data;

	CallbackTask(CallbackManager manager, String callback, Bundle data) {
		this.manager = manager;
		this.callback = callback;
		this.data = data;
	}
}
