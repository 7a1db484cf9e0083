/*
 * Wraps InAppBillingService for Google Play in-app billing. startSetup checks support
 * synchronously and records whether subscriptions work. launchPurchaseFlow opens the buy screen
 * and remembers one pending request code and listener, and handleActivityResult turns the returned
 * Intent into a Purchase. Inventory queries and consumption each run on a new thread, and setup,
 * purchase, query and consume outcomes are posted to the main thread. Purchase data from the buy
 * flow or a query is checked against the Base64 public key before it counts as successful. Only
 * one purchase can be pending, because the request code and listener are single fields.
 */
package oms.mmc.pay.gmpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.encryption.Base64;
import oms.mmc.util.L;

import org.json.JSONException;

/**
 * 和Google Play内购服务打交道：连接(startSetup)、查询已购、发起购买、处理购买结果、消耗。
 * 每笔购买都用应用的公钥(GM_KEY)校验签名，校验不过的购买当作失败。
 * 异步方法的回调都在主线程。
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/**
	 * Negative codes are produced locally by this helper; non-negative codes are passed through
	 * from the service.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Set by a successful startSetup and cleared by dispose.
	 */
	boolean mSetupDone = false;
	/**
	 * Read by queryInventoryAsync to decide whether to also query subscriptions; stays false until
	 * setup succeeds.
	 */
	boolean mSubscriptionsSupported = false;
	boolean mDebugLog = false;

	private Context mContext;
	private String mSignatureBase64;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The pending purchase. handleActivityResult matches on mRequestCode and takes
	 * mPurchaseListener. Launching again before the first result returns replaces the earlier
	 * listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param base64PublicKey 应用在Google Play的公钥，用来校验购买的签名
	 */
	public IabHelper(Context context, String base64PublicKey) {
		// Holding the application context avoids keeping an Activity reachable from the helper.
		// The given context is used only if the application context is null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * 连接内购服务，结果回调listener；成功后mSetupDone为true
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		String packageName = mContext.getPackageName();
		int response = InAppBillingService.isBillingSupported(packageName, ITEM_TYPE_INAPP);
		final IabResult result;
		if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Error checking for billing support.");
		} else {
			// Subscriptions are checked only after in-app billing is confirmed; on failure this
			// flag keeps its previous value.
			mSubscriptionsSupported = InAppBillingService.isBillingSupported(packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			mSetupDone = true;
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		}
		logDebug("setup: " + result);
		if (listener != null) {
			// Posted instead of called directly, so the listener runs after startSetup returns
			// even when called on the main thread.
			mHandler.post(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(result);
				}
			});
		}
	}

	public void dispose() {
		mSetupDone = false;
		mPurchaseListener = null;
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		Bundle buyIntentBundle = InAppBillingService.getBuyIntent(mContext.getPackageName(), sku, itemType, extraData);
		// A missing response code defaults to IABHELPER_BAD_RESPONSE, so a bundle without one
		// counts as failure.
		int response = buyIntentBundle.getInt(InAppBillingService.KEY_RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
		Intent intent = buyIntentBundle.getParcelable(InAppBillingService.KEY_BUY_INTENT);
		if (response != BILLING_RESPONSE_RESULT_OK || intent == null) {
			// Reported without storing the listener, so a later activity result with this request
			// code is ignored.
			finishPurchase(listener, new IabResult(response, "Unable to buy item"), null);
			return;
		}
		// Stored before starting the screen so handleActivityResult can match the result to this
		// listener.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		try {
			act.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// Cleared so that a later result with this request code is not treated as this
			// purchase.
			mPurchaseListener = null;
			finishPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * 处理购买界面的返回；不是本helper发起的requestCode返回false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for foreign request codes, and when no purchase is pending, so the caller
		// can pass the result on elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any outcome is reported, so each launch is answered at most once.
		mPurchaseListener = null;
		if (data == null) {
			finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing response code defaults to OK, leaving resultCode and the purchase data to
		// decide the outcome.
		int response = data.getIntExtra(InAppBillingService.KEY_RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(InAppBillingService.KEY_PURCHASE_DATA);
		String signature = data.getStringExtra(InAppBillingService.KEY_SIGNATURE);
		// Cases: RESULT_OK with response 0 is parsed and verified. RESULT_OK with another response
		// reports that response. RESULT_CANCELED becomes IABHELPER_USER_CANCELLED. Any other
		// resultCode becomes IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || signature == null) {
				finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchase data"), null);
				return true;
			}
			Purchase purchase;
			try {
				// Parsed before verification so that the failure message can name the sku.
				purchase = new Purchase(purchaseData, signature, response);
			} catch (JSONException e) {
				finishPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
				// The unverified purchase still reaches the listener, paired with a failing
				// result, so callers must check isSuccess before granting anything.
				finishPurchase(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			finishPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			finishPurchase(listener, new IabResult(response, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			finishPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Every outcome is logged. With a null listener the debug log is the only trace.
	 */
	private void finishPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
		logDebug("purchase: " + result);
		if (listener != null) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onIabPurchaseFinished(result, purchase);
				}
			});
		}
	}

	/**
	 * 查询已购买的项目，签名正确的放入inventory
	 *
	 * @return 服务的返回码，BILLING_RESPONSE_RESULT_OK为成功
	 */
	public int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
		// Runs synchronously on the calling thread; queryInventoryAsync calls it from its own
		// worker thread.
		Bundle ownedItems = InAppBillingService.getPurchases(mContext.getPackageName(), itemType);
		int response = ownedItems.getInt(InAppBillingService.KEY_RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(InAppBillingService.KEY_PURCHASE_DATA_LIST);
		ArrayList<String> signatureList = ownedItems.getStringArrayList(InAppBillingService.KEY_SIGNATURE_LIST);
		// Missing lists are reported as IABHELPER_BAD_RESPONSE rather than as an empty success.
		if (purchaseDataList == null || signatureList == null) {
			return IABHELPER_BAD_RESPONSE;
		}
		// Pairs entries by index and stops at the shorter list. For example, 3 data entries and 2
		// signatures give at most 2 purchases.
		for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); i++) {
			String purchaseData = purchaseDataList.get(i);
			String signature = signatureList.get(i);
			// Entries that fail verification are logged and skipped. A verified entry with
			// malformed JSON throws JSONException and aborts the whole query.
			if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
				inv.addPurchase(new Purchase(purchaseData, signature, response));
			} else {
				L.w(TAG, "Purchase signature verification FAILED: " + purchaseData);
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * 异步查询已购的项目(普通内购和订阅)
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread() {
			public void run() {
				// One Inventory collects both in-app and subscription purchases; a later purchase
				// with the same sku replaces an earlier one.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inv, ITEM_TYPE_INAPP);
					// Subscriptions are queried only after the in-app query succeeds, so the
					// reported response is the first failing one.
					if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
						response = queryPurchases(inv, ITEM_TYPE_SUBS);
					}
					result = response == BILLING_RESPONSE_RESULT_OK ? new IabResult(response, "Inventory refresh successful.")
							: new IabResult(response, "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Copied into a final local because result is assigned in several branches, and
				// the anonymous Runnable can only capture a final variable.
				final IabResult finalResult = result;
				if (listener != null) {
					mHandler.post(new Runnable() {
						public void run() {
							// The inventory is passed even on failure. It may then hold in-app
							// purchases gathered before the subscription query failed.
							listener.onQueryInventoryFinished(finalResult, inv);
						}
					});
				}
			}
		}.start();
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		// The parameter is not final, so the purchase reaches the thread and the callback through
		// this final list.
		final List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		new Thread() {
			public void run() {
				final IabResult result = consume(purchases.get(0));
				if (listener != null) {
					mHandler.post(new Runnable() {
						public void run() {
							listener.onConsumeFinished(purchases.get(0), result);
						}
					});
				}
			}
		}.start();
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		new Thread() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Consumes one purchase at a time in list order, so results[i] belongs to
				// purchases[i]. The listener gets both lists once all are done.
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				if (listener != null) {
					mHandler.post(new Runnable() {
						public void run() {
							listener.onConsumeMultiFinished(purchases, results);
						}
					});
				}
			}
		}.start();
	}

	private IabResult consume(Purchase purchase) {
		// Consumes by purchase token and passes the service's response code through unchanged.
		int response = InAppBillingService.consumePurchase(mContext.getPackageName(), purchase.getToken());
		if (response == BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Successful consume of sku " + purchase.getSku());
		}
		return new IabResult(response, "Error consuming sku " + purchase.getSku());
	}

	/**
	 * 用应用的公钥校验购买数据的签名；没有公钥或签名时不通过
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A null or empty key, null data, or a null or empty signature fails without attempting
		// verification. Empty data is still verified.
		if (base64PublicKey == null || base64PublicKey.length() == 0 || signedData == null || signature == null || signature.length() == 0) {
			return false;
		}
		try {
			// The key is Base64 of an X.509 public key and the signature is Base64 too. The check
			// runs over the UTF-8 bytes of the JSON, so the JSON must be exactly as received. Any
			// exception is logged and counts as a failure.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		return false;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			L.d(TAG, msg);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}
}
