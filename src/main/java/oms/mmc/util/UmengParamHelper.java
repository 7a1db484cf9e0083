/*
 * Wraps Umeng's online-parameter calls: update asks the SDK to refresh remote parameters, getData
 * reads one by key, and getLingjiShop parses one such parameter as JSON into a small holder.
 * Values from getData reflect whatever the SDK has already fetched, so calling update first is the
 * usual order.
 */
package oms.mmc.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class UmengParamHelper {

	/**
	 * Non-final static, so assigning it changes the key that every later getLingjiShop call reads.
	 */
	public static String ID_LINGJI_SHOP = "mmc_lingjishop";

	public static void update(Context context,
			UmengOnlineConfigureListener listener) {
		// With a null listener, no listener is registered and only the refresh is requested.
		if (listener != null) {
			MobclickAgent.setOnlineConfigureListener(listener);
		}
		MobclickAgent.updateOnlineConfig(context);
	}

	public static void update(Context context) {
		update(context, null);
	}

	public static String getData(Context context, String key) {
		return MobclickAgent.getConfigParams(context, key);
	}

	/**
	 * Returns null when the parameter is empty or its "status" is not 1, and optInt yields 0 when
	 * "status" is missing; for example, {"status":1,"title":"Shop","url":"u","isOpen":true} gives
	 * a populated shop.
	 */
	public static LingjiShop getLingjiShop(Context context) {
		String data = getData(context, ID_LINGJI_SHOP);
		if (!TextUtils.isEmpty(data)) {
			JSONObject jsonObject = JsonUtils.toJson(data);
			int status = jsonObject.optInt("status");
			if (1 == status) {
				LingjiShop shop = new LingjiShop();
				shop.title = jsonObject.optString("title");
				shop.url = jsonObject.optString("url");
				shop.isOpen = jsonObject.optBoolean("isOpen");
				// A non-zero country code passes the title through FontConversion.simpleToCompl; a
				// code of 0 keeps the title as received.
				if (0 != MMCUtil.getCountryCode(context)) {
					shop.title = FontConversion.simpleToCompl(shop.title);
				}
				return shop;
			}
		}
		return null;
	}

	public static class LingjiShop {
		public String title;
		public String url;
		public boolean isOpen;
	}
}
