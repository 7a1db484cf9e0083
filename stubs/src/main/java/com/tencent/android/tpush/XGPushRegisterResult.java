// Stand-in for the Tencent XG push SDK (XGPushRegisterResult); own code written from the app's callers.
package com.tencent.android.tpush;

/**
 * The device token (and account, if any) of a registration.
 */
public class XGPushRegisterResult {

	private final String token;
	private final String account;

	public XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
	}
}
