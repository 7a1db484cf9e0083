/*
 * Stand-in for Taiwan Mobile's sign-in SDK (com.twm.android.ssoutil): sign-in callbacks.
 */
package com.twm.android.ssoutil;

public interface TWMAuthListener {
	void onComplete(LoginData logindata);

	void onError(int error_type, String error_description, Throwable t);

	void onLogout(int ret_code);
}
