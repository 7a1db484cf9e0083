/*
 * Decides whether a red dot shows on a menu entry, once per calendar day. The dot shows until the
 * entry is marked clicked for today, and it comes back on any later day. Each entry uses a pair of
 * keys in the default shared preferences: one for the last date string and one for the clicked
 * flag. The overloads without key arguments use a default pair.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShowRedDotsUtil {
	public static final String SHOW_DOT_TIME_HOME_MENU = "show_dot_time_home_menu";
	public static final String SHOW_DOT_IS_CLICK_HOME_MENU = "show_dot_is_click_home_menu";

	public static final String SHOW_DOT_TIME_LINJI_MIAOSUAN = "show_dot_time_linji_miaosuan";
	public static final String SHOW_DOT_IS_CLICK_LINJI_MIAOSUAN = "show_dot_is_click_linji_miaosuan";

	public static final String SHOW_DOT_TIME_ZAIXIAN_CESUAN = "show_dot_time_zaixian_cesuan";
	public static final String SHOW_DOT_IS_CLICK_ZAIXIAN_CESUAN = "show_dot_is_click_zaixian_cesuan";

	public static final String SHOW_DOT_TIME_LINJI_BAOKU = "show_dot_time_linji_baoku";
	public static final String SHOW_DOT_IS_CLICK_LINJI_BAOKU = "show_dot_is_click_linji_baoku";

	public static boolean isShowDot(Context context) {
		return isShowDot(context, "show_dot_time", "show_dot_is_click");
	}

	public static void putTodayStrAndIsClick(Context context) {
		putTodayStrAndIsClick(context, "show_dot_time", "show_dot_is_click");
	}

	public static boolean isShowDot(Context context, String keyTime, String keyIsClick) {
		Date date = new Date();
		// Dates are compared as eight-digit year-month-day strings in the default time zone, so
		// the dot comes back after local midnight.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String today = dateFormat.format(date);
		boolean result = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String oldToday = prefs.getString(keyTime, "");
		// No stored date means the entry was never marked, so the dot shows.
		if (TextUtils.isEmpty(oldToday)) {
			result = true;
		} else {
			boolean isclick = prefs.getBoolean(keyIsClick, false);
			// The dot is hidden only when the stored date is today and the clicked flag is set.
			if (today.equals(oldToday)) {
				if (isclick) {
					result = false;
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	public static void putTodayStrAndIsClick(Context context, String keyTime, String keyIsClick) {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String today = dateFormat.format(date);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(keyTime, today);
		e.putBoolean(keyIsClick, true);
		SharedPreferencesCompat.apply(e);
	}

	/**
	 * Calls Editor.apply through reflection when it exists; the lookup runs once, when the class
	 * loads.
	 */
	private static class SharedPreferencesCompat {
		private static final Method sApplyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
			}
			return null;
		}

		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			// Reached when apply is missing or calling it throws.
			editor.commit();
		}
	}
}
