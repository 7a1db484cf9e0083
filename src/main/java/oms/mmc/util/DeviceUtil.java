/*
 * Reads device and subscriber identifiers through TelephonyManager and sorts the subscriber ID
 * into carriers by its leading digits. getIMEI caches its answer in the private preferences file
 * "Mobile" under "IMEI". Once a value is stored, later calls return it without asking the
 * telephony service. The carrier checks all start from getSubscriberId. isCN also queries the
 * service itself, inside its own try block.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Random;

public class DeviceUtil {

	/**
	 * The stored value wins; only when none is stored is the device ID queried, and any exception
	 * there is printed and leaves result null.
	 */
	public static String getIMEI(Context context, boolean isRandom) {
		SharedPreferences sp = context.getSharedPreferences("Mobile",
				Context.MODE_PRIVATE);
		String result = sp.getString("IMEI", null);
		if (result == null) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The fallback is "t" followed by the last ten digits of the current millisecond clock
			// and five random digits, so sixteen characters; the 13-digit clock value
			// 1234567890123 gives "t4567890123" plus five digits.
			if ((result == null || result.length() < 10) && isRandom) {
				String t1 = System.currentTimeMillis() + "";
				String t2 = t1.substring(t1.length() - 10, t1.length());
				Random rand = new Random();
				result = "t" + t2 + rand.nextInt(10) + rand.nextInt(10)
						+ rand.nextInt(10) + rand.nextInt(10) + rand.nextInt(10);
			}
			// commit() writes synchronously, so the stored value is on disk before this method
			// returns.
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"Mobile", Context.MODE_PRIVATE).edit();
			editor.putString("IMEI", result);
			editor.commit();
		}
		return result;
	}

	/**
	 * 得到手机的IMSI
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This call is not wrapped in a try, so isCMCC, isCHU and isCHA pass any exception from it
		// up to their callers.
		return telephonyManager.getSubscriberId();
	}

	/**
	 * 是否是中国区
	 */
	public static boolean isCN(Context context) {
		// Any exception is swallowed and counts as false.
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = telManager.getSubscriberId();
			if (TextUtils.isEmpty(simOperator)) {
				return false;
			}
			// These five prefixes are exactly the union of those checked by isCMCC, isCHU and
			// isCHA.
			if (simOperator.startsWith("46000")
					|| simOperator.startsWith("46002")
					|| simOperator.startsWith("46007")
					|| simOperator.startsWith("46001")
					|| simOperator.startsWith("46003")) {
				return true;
			}

		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 判断手机卡--移动
	 */
	public static boolean isCMCC(Context context) {
		String mIMSI = getSubscriberId(context);
		if (TextUtils.isEmpty(mIMSI)) {
			return false;
		} else if (mIMSI.startsWith("46000") || mIMSI.startsWith("46002")
				|| mIMSI.startsWith("46007")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断手机卡--联通
	 */
	public static boolean isCHU(Context context) {
		String mIMSI = getSubscriberId(context);
		if (!TextUtils.isEmpty(mIMSI)) {
			if (mIMSI.startsWith("46001"))
				return true;
		}
		return false;
	}

	/**
	 * 判断手机卡---电信
	 */
	public static boolean isCHA(Context context) {
		String mIMSI = getSubscriberId(context);
		if (!TextUtils.isEmpty(mIMSI)) {
			if (mIMSI.startsWith("46003"))
				return true;
		}
		return false;
	}
}
