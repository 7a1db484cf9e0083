// Stand-in for the Umeng analytics SDK (app key / channel configuration); own code written from the app's callers.
// Nothing is sent anywhere, so the key and channel the app sets at start-up are not kept.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void setAppkey(String appkey) {
	}

	public static void setChannel(String channel) {
	}
}
