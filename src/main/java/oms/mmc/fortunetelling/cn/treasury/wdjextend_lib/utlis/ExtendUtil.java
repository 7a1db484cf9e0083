/*
 * Provides entry points that start the two background services and put a launcher shortcut on the
 * home screen. openService stores the caller's target count, starts InstallShortCutService and can
 * draw a FolderIcon icon for a shortcut named by PhoneInfoUtil. installShortCut keeps a send
 * counter and a done flag in the default shared preferences. hasShortCut asks the launcher's
 * favorites provider for that same name, so an existing shortcut is not sent again.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import oms.mmc.fortunetelling.cn.treasury.R;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service.InstallShortCutService;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service.XiazaiService;
import oms.mmc.util.L;

public class ExtendUtil {
	// 创建快捷方式的次数
	public static final String KEY_CREATE_TIME = "key_create_time";
	public static final String KEY_CREATE_ADD = "key_create_add";
	public static final String KEY_CREATE_TAG = "key_is_create";

	/* 设置此值时，不记录已创建标记 */
	public static final int KEY_CREATES_TEME = -2;

	/**
	 * 开启服务
	 * 
	 * @param time
	 *            XXX次数开启
	 * @param isOpenCreatShorcut
	 *            用于设置是否创建快捷方式，如果需要创建就传入true，否则传入 false
	 */
	public static void openService(final Context context,
			int time,
			boolean isOpenCreatShorcut) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit().putInt(KEY_CREATE_TIME, time).commit();
		final Intent intentService = new Intent(context,
				InstallShortCutService.class);
		context.startService(intentService);
		// open Creatshort
		if (isOpenCreatShorcut) {
			Bitmap tempBitmap = new FolderIcon(context).getFolderIcon(null);
			String phoneName = PhoneInfoUtil.getPhoneType(context);
			installShortCut(context, tempBitmap, phoneName);
		}

	}

	/**
	 * 开启下载服务
	 */
	public static void myopenService(final Context context) {
		final Intent intentService = new Intent(context, XiazaiService.class);
		context.startService(intentService);
	}

	public static void installShortCut(Context context, Bitmap icon,
			String phoneName) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The counter starts at 1 when the key is absent and rises only after a broadcast is sent.
		int times = sharedPreferences.getInt(KEY_CREATE_ADD, 1);
		// 创建快捷方式的次数
		int createTime = sharedPreferences.getInt(KEY_CREATE_TIME, 0);
		boolean isCreate = sharedPreferences.getBoolean(KEY_CREATE_TAG, false);

		L.i("[installShortCut] 统计创建次数:" + times + "  规定创建次数:" + createTime
				+ " file :" + isCreate);
		if (hasShortCut(context))
			return;
		if (isCreate)
			return;

		// Example with openService(ctx, 3, true): calls with times 1 and 2 send the shortcut, and
		// the call with times 3 sets the flag and still sends. Every later call returns at the
		// isCreate check.
		if (createTime != KEY_CREATES_TEME && !isCreate && times == createTime) {
			sharedPreferences.edit().putBoolean(KEY_CREATE_TAG, true).commit();
		}

		// 判断桌面是否有此快捷方式，如果没有就添加
		Intent shortcut = new Intent();
		shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, phoneName);
		// The "duplicate" extra set to false asks the launcher not to add a second shortcut with
		// the same name.
		shortcut.putExtra("duplicate", false);
		// 快捷方式的图标

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction("oms.mmc.extend");
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut opens the WDJDemo activity in this package, using the custom action
		// oms.mmc.extend.
		shortcutIntent.setClassName(context.getPackageName(),
				"oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.WDJDemo");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(shortcut);
		// The early returns skip this line, so the counter only counts broadcasts actually sent.
		sharedPreferences.edit().putInt(KEY_CREATE_ADD, ++times).commit();
	}

	private static boolean hasShortCut(Context mContext) {
		/*判断是否存在快捷方式*/
		boolean isInstallShortcut = false;
		final ContentResolver cr = mContext.getContentResolver();
		final Uri CONTENT_URI = Uri
				.parse("content://com.android.launcher.settings/favorites?notify=true");
		// The match is by title against the phoneName that installShortCut names the shortcut by.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title",
				"iconResource" }, "title=?", new String[] { PhoneInfoUtil
				.getPhoneType(mContext) }, null);
		// A null cursor is treated the same as an empty one, meaning no shortcut.
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}

}
