/*
 * Adjusts the notification intent for actions 2 and 4 before the base PushAdapter wraps it, and
 * falls back to a string resource when no plugin id is in the metadata.
 */
package oms.mmc.push.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import oms.mmc.R;
import oms.mmc.util.Util;

/** 推送联通版本，跳转到联通宝库预览页面 */
public class CNPushAdapter extends PushAdapter {
	@Override
	public PendingIntent action2(Intent notificationIntent, Context context) {
		notificationIntent.putExtra("click_url", notificationIntent.getStringExtra("action_content"));
		return super.action2(notificationIntent, context);
	}
	
	@Override
	public PendingIntent action4(Intent notificationIntent, Context context) {
		// Points action 4 at a fixed activity class in this app's own package.
		notificationIntent.setClassName(context, "oms.mmc.fortunetelling.cn.treasury.BaoKuActivity");
		return super.action4(notificationIntent, context);
	}
	
	@Override
	public PendingIntent action5(Intent notificationIntent, Context context) {
		return super.action5(notificationIntent, context);
	}
	
	@Override
	public String getPluginId(Context context) {
		String pluginId =  super.getPluginId(context);
		// An empty or absent metadata value is replaced by the resource string.
		if (Util.isEmpty(pluginId)) {
			pluginId = context.getString(R.string.oms_mmc_push_default_cn_id);
		}
		return pluginId;
	}

}
