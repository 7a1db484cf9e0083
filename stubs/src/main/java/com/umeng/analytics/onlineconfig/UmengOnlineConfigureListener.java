// Stand-in for the Umeng analytics SDK (online configuration listener); own code written from the app's callers.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Told the online parameters after MobclickAgent.updateOnlineConfig.
 */
public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject json);
}
