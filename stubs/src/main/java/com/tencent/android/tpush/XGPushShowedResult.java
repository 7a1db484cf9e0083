// Stand-in for the Tencent XG push SDK (XGPushShowedResult); own code written from the app's callers.
package com.tencent.android.tpush;

/**
 * The result of a shown notification. The app's PushReceiver handles shown notifications from the
 * broadcast itself and never gets one of these, so it carries nothing.
 */
public class XGPushShowedResult {
}
