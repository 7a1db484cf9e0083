/*
 * Runs the periodic push cycle. remind sets a repeating wake-up alarm whose broadcast returns to
 * onReceive, and onReceive turns each such alarm into a service start that carries the icon
 * resource and adapter class name from this receiver's metadata. Time-change and connectivity
 * broadcasts only re-arm the alarm. The static isFirstRemind flag links the two paths: until
 * remind has run in the process, onReceive checks the declared permissions and lets a connectivity
 * change arm the alarm.
 */
package oms.mmc.push;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import oms.mmc.pay.OrderAsync;
import oms.mmc.push.adapter.RemindAdapter;
import oms.mmc.util.L;
import oms.mmc.util.RandomUtil;

/**
 * 定时任务广播
 * 主要用于，接收定时任务的广播，然后启动Service处理自己的逻辑
 * 
 */
public class RemindReceiver extends BroadcastReceiver {

	public static final int FLAG_PUSH_CLOSE = 0;
	public static final int FLAG_PUSH_OPEN = 1;
	/**
	 * Static, so it is true again after every process restart until remind runs.
	 */
	private static boolean isFirstRemind = true;



	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		L.d("收到广播...");
		OrderAsync.getInstance(context).startAsync();
		if (isFirstRemind && isLackNecessaryPermission(context)){
			// 当广播第一次来临的时候，检测权限是否足够，如果不够，直接返回
			return;
		}

		if (broadcastIntent.getAction()!=null) {
			if (broadcastIntent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {//系统时间改变
				// An empty intent has no isOpen extra, so remind treats it as open and re-arms the
				// alarm from the new clock.
				remind(context, new Intent());
				return;
			}else if(broadcastIntent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){//网络发生变化
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				// Once remind has cleared isFirstRemind, connectivity changes are ignored.
				if (activeNetInfo != null && activeNetInfo.isAvailable() && isFirstRemind) {
					remind(context, new Intent());
				}
				return;
			}
		}

		// Reached for a null or other action; alarms from remind carry no action, so they land
		// here.
		Intent intent = new Intent();
		try {
			ComponentName cName = new ComponentName(context, RemindReceiver.class);
			ActivityInfo ai = context.getPackageManager().getReceiverInfo(cName, PackageManager.GET_META_DATA);
			String pushAdapterName = "oms.mmc.push.adapter.MyPushAdapter";
			int push_icon_id = 0;
			if (ai != null && ai.metaData != null) {
				push_icon_id = ai.metaData.getInt("push_icon_res",push_icon_id);
				String adapterName = ai.metaData.getString("pushAdapter");
				if (adapterName!=null) {
					pushAdapterName = adapterName;
				}
			}
			intent.putExtra("push_icon_res",push_icon_id);
			intent.putExtra("pushAdapter",pushAdapterName);
		} catch (PackageManager.NameNotFoundException e) {
			// The intent is still passed on and started, only without the push_icon_res and
			// pushAdapter extras.
			e.printStackTrace();
		}
		/** 交由RemindAdapter处理推送 */
		RemindAdapter.setPostIntent(context, intent);
		context.startService(intent);
		if (L.Debug) {
			L.d("call onReceive isFirstRemind="+isFirstRemind);
		}
	}

	/**
	 * 检测推送必要的权限
	 * @param context
	 * @return true 表示缺少至少一个必要权限， false表示权限足够
	 */
	private boolean isLackNecessaryPermission(Context context) {
		String[] requestPermission = {Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int[] perStates = new int[requestPermission.length];
		// A value of 1 makes a missing permission abort with true; the 0 entries only log a
		// warning.
		perStates[0] = 1;// 网络权限，必要
		perStates[3] = 1;// sd卡写权限，必要
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_PERMISSIONS );
			// These are the permissions declared in the manifest, not runtime grants; with none
			// declared the array is null, the loop throws, and the catch returns true.
			String[] requestedPermissions = pkgInfo.requestedPermissions;
			for (int j = 0 ; j < requestPermission.length ; j ++) {
				boolean hasPermission = false;
				for (int i = 0; i < requestedPermissions.length; i++) {
					String permName = requestedPermissions[i];
					if (requestPermission[j].equals(permName)) {
						hasPermission = true;
						break;
					}
				}
				if (!hasPermission) {
					if (perStates[j] == 1) {
						L.e("push", "缺少权限" + requestPermission[j]);
						return true;
					} else if (perStates[j] == 0) {
						L.w("push", "缺少权限" + requestPermission[j]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * 设置事件提醒
	 * @param c     Context
	 * @param intent 设置事件的Intent
	 */
	public static void remind(Context c, Intent intent) {
		int isOpen = intent.getIntExtra("isOpen", FLAG_PUSH_OPEN);
		AlarmManager am = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		intent.setClass(c, RemindReceiver.class);
		// Request code 50 with FLAG_UPDATE_CURRENT gives each call the same PendingIntent, as
		// extras do not count for matching, so setRepeating replaces the earlier alarm and cancel
		// finds it.
		PendingIntent pi = PendingIntent.getBroadcast(c, 50, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (isOpen == FLAG_PUSH_OPEN) {
			// First fire is 1,800,000 ms from now, then every 3,600,000 ms with a jitter drawn
			// once per call from about ±180,000 ms, so the period is near 57 to 63 minutes until
			// remind runs again.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 30 * 60 * 1000, // 延迟30min
					60 * 60 * 1000 + RandomUtil.nextLong(-3*60*1000,3*60*1000), // 推送时间间隔60min, 添加时间间隔±3min;
					pi);
		} else {
			am.cancel(pi);
		}
		// Cleared on both open and close, which ends the first-broadcast checks for this process.
		isFirstRemind = false;
	}

}
