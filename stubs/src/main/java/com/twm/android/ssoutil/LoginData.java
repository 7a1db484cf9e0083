/*
 * Stand-in for Taiwan Mobile's sign-in SDK (com.twm.android.ssoutil): the result of a sign-in.
 */
package com.twm.android.ssoutil;

public class LoginData {
	private final String mRetCode;

	public LoginData(String retCode) {
		mRetCode = retCode;
	}

	/** "0" when signed in */
	public String getRetCode() {
		return mRetCode;
	}
}
