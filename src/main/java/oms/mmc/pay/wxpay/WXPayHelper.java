/*
 * Creates IWXAPI instances through WXAPIFactory and, when asked, registers the app id with WeChat;
 * the two-argument form skips signature checking and registers.
 */
package oms.mmc.pay.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import oms.mmc.util.L;

public class WXPayHelper {

	public static IWXAPI getWxApi(Context context, String appid) {
		return getWxApi(context, appid, false, true);
	}
	
	public static IWXAPI getWxApi(Context context, String appid, boolean checksign, boolean register) {
		if(L.Debug) {
			L.d("appid:" + appid);
		}
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appid, checksign);

		if(register) {
			boolean result = wxApi.registerApp(appid); 
			if(L.Debug) {
				L.d("注册:" + result);
			}
		}
		return wxApi;
	}
	
}
