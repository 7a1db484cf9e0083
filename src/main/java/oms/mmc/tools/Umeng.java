/*
 * Reads the channel and app key for the analytics library from app properties.
 */
package oms.mmc.tools;

import android.content.Context;

import oms.mmc.util.MMCUtil;

/**
 * 友盟 配合 App.properties 使用 
 *
 */
public class Umeng {

	public static String getUmengChannel(Context context) {
		return MMCUtil.getAppProperties(context, "UMENG_CHANNEL");
	}
	
	public static String getUmengAppKey(Context context) {
		return MMCUtil.getAppProperties(context, "UMENG_APPKEY");
	}
}
