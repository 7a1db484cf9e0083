// Stand-in for the Tencent XG push SDK (XGPushActivity); own code written from the app's callers.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a notification: tells the app's receiver the notification was opened, then starts
 * the app's launcher screen and closes.
 */
public class XGPushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XGPushManager.notificationClicked(this, getIntent().getExtras(), 0L);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
		}
		finish();
	}
}
