// Stand-in for the Tencent XG push SDK (XGPushActivity); own code written from the app's callers.
package com.tencent.android.tpush;

import android.app.Activity;

/**
 * The SDK's screen that notifications open, which the app enables. The app builds its
 * notifications' intents itself, so nothing opens this screen here.
 */
public class XGPushActivity extends Activity {
}
