/*
 * Looks up package details through PackageManager. getPackageInfo is the shared lookup: it
 * includes signatures and maps a null name or an absent package to null. The version getters build
 * on it with fallbacks of 0 and an empty string, and openApplication builds on getAppLaunchIntent.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用包信息
 */
public class PackageUtil {

	/**
	 * @return 包信息（含签名），没有安装时为null
	 */
	@SuppressWarnings("deprecation")
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (packageName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 本应用的版本号，取不到时为0 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		return info == null ? 0 : info.versionCode;
	}

	/** 本应用的版本名，取不到时为空串 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 已安装的全部应用 */
	public static List<PackageInfo> getAllPackageInfo(Context context) {
		List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
		return list == null ? new ArrayList<PackageInfo>() : list;
	}

	/** 本应用图标的资源id，没有时为-1 */
	public static int getApplicationIcon(Context context) {
		int icon = context.getApplicationInfo().icon;
		// An icon field of 0 means no icon resource, which is reported as -1.
		return icon == 0 ? -1 : icon;
	}

	/** 应用的启动Intent，没有安装或没有启动界面时为null */
	public static Intent getAppLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	/**
	 * 打开应用
	 *
	 * @return 是否成功启动
	 */
	public static boolean openApplication(Context context, String packageName) {
		Intent intent = getAppLaunchIntent(context, packageName);
		if (intent == null) {
			return false;
		}
		// NEW_TASK is needed because the given context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any exception from startActivity, such as no matching activity, is logged and reported
		// as false.
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			L.w(e.getMessage(), e);
			return false;
		}
	}
}
