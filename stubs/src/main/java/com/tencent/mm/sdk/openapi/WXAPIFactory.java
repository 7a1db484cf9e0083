/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk). WeChat is not installed here: registering
 * fails, the supported API level is 0 and requests are not delivered (they are kept so a test can
 * see them). WeChat's answer reaches the app's entry activity as an intent; handleIntent reads it
 * from the extras named below, which only a test puts there.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Intent extras of a payment answer: errCode (int), errStr and transaction (String) */
	public static final String EXTRA_RESP_ERRCODE = "wx_resp_errcode";
	public static final String EXTRA_RESP_ERRSTR = "wx_resp_errstr";
	public static final String EXTRA_RESP_TRANSACTION = "wx_resp_transaction";

	private static final List<BaseReq> sSentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NotInstalledWXAPI();
	}

	/** For tests: the requests the app tried to send. */
	public static synchronized List<BaseReq> getSentRequests() {
		return new ArrayList<BaseReq>(sSentRequests);
	}

	private static class NotInstalledWXAPI implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				sSentRequests.add(req);
			}
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_RESP_ERRSTR);
			resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
