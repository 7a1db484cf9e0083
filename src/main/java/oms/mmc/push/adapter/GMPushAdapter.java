/*
 * Copies action_content into click_url for action 2, turns action 5 into a store details view, and
 * falls back to a string resource for the plugin id.
 */
package oms.mmc.push.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import oms.mmc.R;
import oms.mmc.util.Util;

/** 推送GM版本，应用详情跳转到Google Play */
public class GMPushAdapter extends PushAdapter {
	@Override
	public PendingIntent action2(Intent notificationIntent, Context context) {
		notificationIntent.putExtra("click_url", notificationIntent.getStringExtra("action_content"));
		return super.action2(notificationIntent, context);
	}
	
	@Override
	public PendingIntent action4(Intent notificationIntent, Context context) {
		return super.action4(notificationIntent, context);
	}
	
	@Override
	public PendingIntent action5(Intent notificationIntent, Context context) {
		String packageName = notificationIntent.getStringExtra("action_content");
		notificationIntent.setAction(Intent.ACTION_VIEW);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		notificationIntent.setClassName("com.android.vending",
				"com.google.android.finsky.activities.MainActivity");
		Uri uri = Uri.parse("market://details?id=" + packageName);
		notificationIntent.setData(uri);
		return super.action5(notificationIntent, context);
	}
	
	@Override
	public String getPluginId(Context context) {
		String pluginId =  super.getPluginId(context);
		if (Util.isEmpty(pluginId)) {
			pluginId = context.getString(R.string.oms_mmc_push_default_cm_id);
		}
		return pluginId;
	}

}
