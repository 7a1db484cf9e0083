/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** the API level of the installed WeChat, 0 when WeChat is not installed */
	int getWXAppSupportAPI();

	/** hands a request to WeChat; false when it could not be delivered */
	boolean sendReq(BaseReq req);

	/** reads WeChat's answer out of the intent that started the entry activity */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
