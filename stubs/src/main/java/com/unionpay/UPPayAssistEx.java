/*
 * Stand-in for UnionPay's payment plug-in (com.unionpay.UPPayAssistEx): starts the payment
 * screen (com.unionpay.uppay.PayActivity) for a transaction number. The screen answers
 * "cancel" (unpaid); only a test's own call to setNextResultPaid(true) makes the next
 * payment answer "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** request code the payment screen is started with */
	public static final int REQUEST_CODE_PAY = 10;

	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_PAY_RESULT = "pay_result";

	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_FAIL = "fail";
	public static final String RESULT_CANCEL = "cancel";

	private static boolean sNextPaid = false;

	/**
	 * Opens the payment screen for transaction tn; the answer comes back to
	 * activity.onActivityResult with the extra "pay_result".
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra(EXTRA_TN, tn);
		intent.putExtra(EXTRA_MODE, mode);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
	}

	/** For tests only: the next payment answers "success" (true) or "cancel" (false). */
	public static synchronized void setNextResultPaid(boolean paid) {
		sNextPaid = paid;
	}

	/** The payment screen's answer: "success" once after a test asked for it, else "cancel". */
	public static synchronized String takeResult(String tn) {
		if (tn == null || tn.length() == 0) {
			return RESULT_FAIL;
		}
		if (sNextPaid) {
			sNextPaid = false;
			return RESULT_SUCCESS;
		}
		return RESULT_CANCEL;
	}
}
