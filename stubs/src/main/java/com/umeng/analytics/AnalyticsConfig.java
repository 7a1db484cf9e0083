// Stand-in for the Umeng analytics SDK (app key / channel configuration); own code written from the app's callers.
package com.umeng.analytics;

/**
 * Holds the app key and channel the app sets at start-up.
 */
public class AnalyticsConfig {

	private static String sAppkey;
	private static String sChannel;

	public static void setAppkey(String appkey) {
		sAppkey = appkey;
	}

	public static void setChannel(String channel) {
		sChannel = channel;
	}

	/** For tests: the key the app set. */
	public static String getAppkey() {
		return sAppkey;
	}

	/** For tests: the channel the app set. */
	public static String getChannel() {
		return sChannel;
	}
}
