/*
 * Reads the WeChat app id and merchant id from the app's properties through
 * MMCUtil.getAppProperties, under the keys WX_APPID and WX_PARTNERID.
 */
package oms.mmc.pay.wxpay;

import android.content.Context;

import oms.mmc.util.MMCUtil;

/**
 * 微信支付的配置，读取应用的app.properties
 */
public class WxUtil {

	/** app.properties里的微信开放平台AppID */
	private static final String KEY_WX_APPID = "WX_APPID";
	/** app.properties里的微信支付商户号 */
	private static final String KEY_WX_PARTNERID = "WX_PARTNERID";

	public static String getWXAppId(Context context) {
		return MMCUtil.getAppProperties(context, KEY_WX_APPID);
	}

	public static String getWXPartnerId(Context context) {
		return MMCUtil.getAppProperties(context, KEY_WX_PARTNERID);
	}
}
