/*
 * On any package being added or removed, logs the action with the intent data and calls
 * ExtendUtil.myopenService; every other action is ignored.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis.ExtendUtil;
import oms.mmc.util.L;

/**
 * 应用安装或卸载后，让XiazaiService重新选出第一个没有安装的推荐应用。
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// For these actions the data string is a package: URI naming the app.
			L.i("AppBroadcastReceiver", action + ":" + intent.getDataString());
			ExtendUtil.myopenService(context);
		}
	}
}
