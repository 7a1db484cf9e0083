/*
 * Wraps PackageManager lookups and turns NameNotFoundException into a fallback result instead of
 * an exception.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息相关的工具方法
 */
public class AppUtils {

	/**
	 * 本应用的版本名（清单中的versionName），取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 判断手机上是否安装了某个应用
	 */
	public static boolean haveInstallApp(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details, since only whether the lookup throws
			// matters here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
