/*
 * Parses the purchase JSON once, when constructed. It keeps the original string and signature,
 * which verification needs exactly as received.
 */
package oms.mmc.pay.gmpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔Google内购：购买时服务返回的原始json和签名
 */
public class Purchase {
	String mSku;
	String mToken;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature;
	int mResponseCode;

	public Purchase(String jsonPurchaseInfo, String signature, int responseCode) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mResponseCode = responseCode;
		// Invalid JSON throws JSONException to the caller. optString gives an empty string, not
		// null, for a missing field.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
