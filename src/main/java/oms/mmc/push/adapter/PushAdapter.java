/*
 * Builds the PendingIntent for each push action type. Every actionN wraps the notification intent
 * as the enter_intent extra of a TrendsService intent tagged for PushRedirectAdapter, which later
 * records the click and opens the wrapped intent. Subclasses edit the wrapped intent and then call
 * the base method. action3 first rewrites the intent into a DownloadAdapter job, so the redirect
 * starts a download instead of a screen.
 */
package oms.mmc.push.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import oms.mmc.encryption.Base64;
import oms.mmc.push.RemindReceiver;
import oms.mmc.push.TrendsService;
import oms.mmc.util.MMCUtil;

/** 推动默认跳转服务 */
public class PushAdapter {
	public PendingIntent action1(Intent notificationIntent, Context context) {
		return getDefaultPendingIntent(notificationIntent, context);
	}

	public PendingIntent action2(Intent notificationIntent, Context context) {
		return getDefaultPendingIntent(notificationIntent, context);
	}

	public PendingIntent action3(Intent notificationIntent, Context context) {
		gotoDownload(notificationIntent, context);
		return getDefaultPendingIntent(notificationIntent, context);
	}


	public PendingIntent action4(Intent notificationIntent, Context context) {
		return getDefaultPendingIntent(notificationIntent, context);
	}

	public PendingIntent action5(Intent notificationIntent, Context context) {
		return getDefaultPendingIntent(notificationIntent, context);
	}
	
	private PendingIntent getDefaultPendingIntent(Intent notificationIntent, Context context) {
		Intent redirectIntent = new Intent();
		PushRedirectAdapter.setPostIntent(context, redirectIntent);
		redirectIntent.putExtra("enter_intent", notificationIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent,
		// with its extras replaced by the latest call's.
		return PendingIntent.getService(context, 0, redirectIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected void gotoDownload(Intent notificationIntent, final Context context) {
		// Targeting TrendsService lets RedirectAdapter.startToComponent choose startService when
		// that class is a Service, which runs DownloadAdapter with the extras set below.
		notificationIntent.setClass(context, TrendsService.class);
		String url = notificationIntent.getStringExtra("action_content");
		String name = getUrlFileName(url);
		notificationIntent.putExtra("name", name);
		notificationIntent.putExtra("title", notificationIntent.getStringExtra("push_title"));
		notificationIntent.putExtra("url", url);
		notificationIntent.putExtra("version", "1");
		DownloadAdapter.setPostIntent(context, notificationIntent);
	}

	private String getUrlFileName(String url) {
		String name = url;

		// 相邻字符取平均值，反复折半直到长度不超过16
		while (name.length() > 16) {
			String halved = "";
			for (int i = 0; i < name.length() / 2; i++) {
				int temp = (short) ((name.charAt(i * 2) + name.charAt(i * 2 + 1)) / 2);
				halved += (char) temp;
			}
			name = halved;
		}

		name = Base64.encode(name.getBytes());

		// Turning '=', '/' and '+' into letters keeps padding and path separators out of the file
		// name.
		name = name.replace('=', 'a');
		name = name.replace('/', 'b');
		name = name.replace('+', 'c');
		return name;
	}

	/**
	 * Opens the details page in the first of two store apps that has the expected activity.
	 * Otherwise it falls back to a web page handled by the first matching activity.
	 */
	protected void openMMMarket(Intent notificationIntent, final Context context) {
		String packageName = notificationIntent.getStringExtra("action_content");
		PackageManager packageManager = context.getPackageManager();
		notificationIntent.setAction(Intent.ACTION_VIEW);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo("com.aspire.mm", PackageManager.GET_ACTIVITIES);
			for (int i = 0; i < packageInfo.activities.length; i++) {
				if ("com.aspire.mm.app.HotSaleActivity".equals(packageInfo.activities[i].name)) {
					// The activity was found. A packageInfo still non-null after the loop throws
					// NameNotFoundException, taking the same fallback path as an uninstalled
					// package.
					packageInfo = null;
					break;
				}
			}
			if (packageInfo != null) {
				throw new NameNotFoundException();
			}

			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setClassName("com.aspire.mm", "com.aspire.mm.app.HotSaleActivity");
			Uri uri = Uri.parse("market://details?id=" + packageName);
			notificationIntent.setData(uri);
		} catch (NameNotFoundException e) {
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo("oms.mmarket", PackageManager.GET_ACTIVITIES);
				for (int i = 0; i < packageInfo.activities.length; i++) {
					if ("oms.mmarket.plugin.view.MarketInPluginActivtiy".equals(packageInfo.activities[i].name)) {
						packageInfo = null;
						break;
					}
				}
				if (packageInfo != null) {
					throw new NameNotFoundException();
				}

				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.setClassName("oms.mmarket", "oms.mmarket.plugin.view.MarketInPluginActivtiy");
				Uri uri = Uri.parse("market://details?id=" + packageName);
				notificationIntent.setData(uri);
			} catch (NameNotFoundException e1) {
				notificationIntent
						.setData(Uri
								.parse("http://a.10086.cn/pams2/l/s.do?gId=100002825101377100000572388300000863435&c=1427&j=l&p=72&blockId=17589&ver=2"));
				// If nothing resolves the intent, no package is set and the intent keeps only the
				// web data.
				List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(notificationIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
				Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
				if (iterator.hasNext()) {
					ResolveInfo resolveInfo = iterator.next();
					notificationIntent.setPackage(resolveInfo.activityInfo.packageName);
				}
			}
		}
	}
	
	/**
	 * 获取推送的pluginId
	 */
	public String getPluginId(Context context) {
		Bundle metaData;
		if ( (metaData = MMCUtil.getMetaData(context, RemindReceiver.class)) != null) {
			return metaData.getString("pluginId");
		}
		return null;
	}
}
