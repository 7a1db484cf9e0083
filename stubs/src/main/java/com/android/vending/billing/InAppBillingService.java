/*
 * Stand-in for Google Play's in-app billing service, which oms.mmc.pay.gmpay.IabHelper talks to.
 * There is no Google Play on this device: every call answers RESULT_BILLING_UNAVAILABLE, so setup
 * fails, nothing can be bought and no purchases are owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

public final class InAppBillingService {

	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	/** Bundle key of the response code */
	public static final String KEY_RESPONSE_CODE = "RESPONSE_CODE";
	/** Bundle key of the Intent that opens the purchase screen (getBuyIntent) */
	public static final String KEY_BUY_INTENT = "BUY_INTENT";
	/** Bundle keys of the owned purchases (getPurchases): json and signature lists */
	public static final String KEY_PURCHASE_DATA_LIST = "PURCHASE_DATA_LIST";
	public static final String KEY_SIGNATURE_LIST = "SIGNATURE_LIST";
	/** Intent extras the purchase screen returns */
	public static final String KEY_PURCHASE_DATA = "PURCHASE_DATA";
	public static final String KEY_SIGNATURE = "SIGNATURE";

	private InAppBillingService() {
	}

	/** Whether items of this type ("inapp" / "subs") can be bought: never here. */
	public static int isBillingSupported(String packageName, String itemType) {
		// This is always 3 here; Google Play returns 0 (RESULT_OK) when the type is supported.
		return RESULT_BILLING_UNAVAILABLE;
	}

	/** The purchase screen for a sku: none, billing is unavailable. */
	public static Bundle getBuyIntent(String packageName, String sku, String itemType, String developerPayload) {
		return response(RESULT_BILLING_UNAVAILABLE);
	}

	/** Purchases the user owns: none can be listed, billing is unavailable. */
	public static Bundle getPurchases(String packageName, String itemType) {
		return response(RESULT_BILLING_UNAVAILABLE);
	}

	/** Consumes an owned purchase: nothing is owned here. */
	public static int consumePurchase(String packageName, String purchaseToken) {
		return RESULT_BILLING_UNAVAILABLE;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RESPONSE_CODE, code);
		return bundle;
	}
}
