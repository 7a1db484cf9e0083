/*
 * Stand-in for UnionPay's payment plug-in (com.unionpay.UPPayAssistEx): starts the payment
 * screen (com.unionpay.uppay.PayActivity) for a transaction number. The screen answers
 * "cancel" (unpaid), or "fail" when there is no transaction number.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** request code the payment screen is started with */
	private static final int REQUEST_CODE_PAY = 10;

	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_PAY_RESULT = "pay_result";

	/**
	 * Opens the payment screen for transaction tn; the answer comes back to
	 * activity.onActivityResult with the extra "pay_result".
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra(EXTRA_TN, tn);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
	}

	/** The payment screen's answer: "cancel", or "fail" without a transaction number. */
	public static String takeResult(String tn) {
		return tn == null || tn.length() == 0 ? "fail" : "cancel";
	}
}
