/*
 * Stand-in for Taiwan Mobile's in-app billing SDK (com.taiwanmobile.pt.iap.inAppPurchase). Every
 * step (authorisation "aa", "billing", "check") answers rcode "9301", the user cancelled: nothing
 * is paid. The answer reaches the subclass's onReturnResult on the main thread.
 */
package com.taiwanmobile.pt.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.twm.android.ssoutil.LoginData;

public abstract class inAppPurchase {
	private static final String RCODE_USER_CANCELLED = "9301";

	private String mIAPType;
	private String mRCode;
	private String mRDesc;
	private String mTransId = "";

	/** Authorises buying contentId (step "aa"). */
	public void getIAPInfo(Context context, LoginData loginData, String contentId, String type, String extra) {
		answer("aa");
	}

	/** Charges the authorised transaction (step "billing"). */
	public void getBillingInfo(Context context, LoginData loginData, String transId) {
		mTransId = transId == null ? "" : transId;
		answer("billing");
	}

	/** Looks up a transaction (step "check"). */
	public void getCheckInfo(Context context, String transId) {
		mTransId = transId == null ? "" : transId;
		answer("check");
	}

	private void answer(String iapType) {
		mIAPType = iapType;
		mRCode = RCODE_USER_CANCELLED;
		mRDesc = "cancelled";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				onReturnResult();
			}
		});
	}

	public abstract void onReturnResult();

	public String getIAPType() {
		return mIAPType;
	}

	public String getRCode() {
		return mRCode;
	}

	public String getRDesc() {
		return mRDesc;
	}

	public String getTransId() {
		return mTransId;
	}

	/** No Taiwan Mobile user is signed in: no user id. */
	public String getUid() {
		return "";
	}

	/** No transaction goes through: no status. */
	public String getStatus() {
		return "";
	}
}
