/*
 * A translucent activity without a title bar that receives WeChat SDK callbacks. It turns a
 * payment response into a success, cancel or failure call on the callback held by MMCApplication,
 * then closes itself with no animation. onCreate and onNewIntent both pass the current intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this object.
 */
package oms.mmc.pay.wxpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.app.MMCApplication;
import oms.mmc.util.Util;

@SuppressLint("NewApi")
public class BaseWXPayEntryActivity extends BaseMMCActivity implements IWXAPIEventHandler {

	protected IWXAPI mIWXAPI;

	private OnWXPayEntryaCallBack mOnWXPayEntryaCallBack;

	private static final String TAG = "WXPay.BaseWXPayEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestTopView(false);
		
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		
		getMMCApplication();
		// The callback is read once at creation; if it is null, every outcome is dropped without
		// notice.
		mOnWXPayEntryaCallBack = MMCApplication.getWXPayCallBack();

		mIWXAPI = WXPayHelper.getWxApi(this, WxUtil.getWXAppId(this));
		mIWXAPI.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest intent when this activity instance is
		// reused.
		setIntent(intent);
		mIWXAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response
		if (resp.getType() == 5) {
			// 0 means paid, -2 cancelled and -1 failed. The payload passed on is resp.errStr, not
			// an order id. Any other code reports nothing, but the activity still finishes below,
			// as it does for non-payment responses.
			if (resp.errCode == 0) {
				onPaySuccessed(resp.errStr);
			} else if (resp.errCode == -2) {
				onPayCancel(resp.errStr);
			} else if (resp.errCode == -1) {
				onPayFailture(resp.errStr, String.valueOf(resp.errCode));
			}

			Log.i(TAG, resp.errStr + " openid:" + resp.openId + "  tran:" + resp.transaction + " code:" + resp.errCode);

		}

		// Calling overridePendingTransition around finish, under the Util.hasEclair check,
		// suppresses the close animation.
		if (Util.hasEclair()) {
			this.overridePendingTransition(0, 0);
		}
		finish();
		if (Util.hasEclair()) {
			this.overridePendingTransition(0, 0);
		}
	}

	protected void onPayCancel(String developerpayload) {
		if (mOnWXPayEntryaCallBack != null) {
			mOnWXPayEntryaCallBack.onPayCancel(developerpayload);
		}
	}

	protected void onPaySuccessed(String developerpayload) {
		if (mOnWXPayEntryaCallBack != null) {
			mOnWXPayEntryaCallBack.onPaySuccessed(developerpayload);
		}
	}

	protected void onPayFailture(String developerpayload, String code) {
		if (mOnWXPayEntryaCallBack != null) {
			mOnWXPayEntryaCallBack.onPayFailture(developerpayload, code);
		}
	}

}
