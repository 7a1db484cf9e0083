/*
 * Wraps an IabHelper to sell Google Play items of three kinds and turns billing results into calls
 * on an OnPayLinstener. The kind of a product ID is decided by which of the three SKU arrays
 * contains it. The constructor reads the GM_KEY meta-data and builds the helper. startSetup then
 * connects asynchronously and, on success, queries the inventory: earlier non-consumable and
 * subscription purchases are reported again, and leftover consumables are consumed. buy launches
 * either the subscription flow or the normal purchase flow, and the host activity must forward
 * onActivityResult so the helper can finish the flow and reach mPurchaseFinishedListener.
 */
package oms.mmc.pay.gmpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.R;
import oms.mmc.pay.OnPayLinstener;
import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.json.JSONException;

/**
 * Google Item 支付管理类<br>
 * <br>
 * 管理可消耗、不可消耗和订阅型的计费点。<br>
 * <br>
 * 同时也提供了Class的method "startSetup(Context context,OnSetupCallBack callback)"<br>
 * 通过这个方法来获取当前手机是否支持Google支付，里面的监听器<br>
 * 有一个boolean enable，返回是否支持Google支付<br>
 * <p>
 * 注：请在Mainfest文件中<br>
 * {@code <application></application>}中放置下列内容<br>
 * 
 * <pre>
 * {@code
 * <meta-data android:name="GM_KEY" android:value="xxxx"/>
 * }
 * </pre>
 * 
 * Meta Data中的GM_KEY要替换为<b>你的</b>Key
 * </p>
 * 
 */
public class GMPayManagerV3 {
	private static final String TAG = "GMPayManagerV3";

	/**
	 * Created in the constructor and set to null by onDestroy; the other public methods use it
	 * without a null check, so they must be called before onDestroy.
	 */
	private IabHelper mHelper;
	/**
	 * Any of the three arrays may be null, meaning no items of that kind; a null array is skipped
	 * by every loop over it.
	 */
	private final String[] mConsumableSKUs;
	private final String[] mNonConsumableSKUs;
	private final String[] mSubscribedSKUs;
	private OnPayLinstener mOnGMPayManagerV3Listener;
	// 查询库存的listener
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Runs once per inventory query started from startSetup, whose success branch is the
			// only place that queries.
			L.d(TAG, "Query inventory finished.");

			// Even on failure the init callback fires, so a listener waiting for initialisation
			// still hears back, though without any restored purchases.
			if (result.isFailure()) {
				L.e(TAG, "Failed to query inventory: " + result);
				showIabResultMessage(result);
				onGMInitFinished();
				return;
			} else {
				L.d(TAG, "Query inventory was successful.");

				// 无法消耗的内购
				if (mNonConsumableSKUs != null) {
					// Every owned non-consumable is reported as a success again on each setup, so
					// the listener must accept repeated payloads it may already have credited.
					for (int i = 0; i < mNonConsumableSKUs.length; i++) {
						boolean hasNonConsumable = inventory.hasPurchase(mNonConsumableSKUs[i]);
						if (hasNonConsumable) {
							Purchase p = inventory.getPurchase(mNonConsumableSKUs[i]);
							onGMPaySuccessed(p);
						}
					}
				}

				// 检查订阅的SUBS
				// 是否有订阅内购
				if (mSubscribedSKUs != null) {
					for (int i = 0; i < mSubscribedSKUs.length; i++) {
						boolean hasSubs = inventory.hasPurchase(mSubscribedSKUs[i]);
						if (hasSubs) {
							Purchase p = inventory.getPurchase(mSubscribedSKUs[i]);
							onGMPaySuccessed(p);
						}
					}
				}

				// 找到可消耗的内购信息，必须立即耗尽它
				if (mConsumableSKUs != null) {
					// Owned consumables are gathered into one list so a single consumeAsync
					// handles them all. Their successes are reported later by
					// mConsumeMultiFinishedListener, not here. Example: consumables {"a","b"} with
					// only "b" owned gives the list [b], one consume call, then onGMPaySuccessed
					// for b.
					List<Purchase> purchaseList = new ArrayList<Purchase>();
					for (int i = 0; i < mConsumableSKUs.length; i++) {
						if (inventory.hasPurchase(mConsumableSKUs[i])) {
							L.d(TAG, "We have gas. Consuming it.");
							purchaseList.add(inventory.getPurchase(mConsumableSKUs[i]));
						}
					}
					if (!purchaseList.isEmpty()) {
						mHelper.consumeAsync(purchaseList, mConsumeMultiFinishedListener);
					}
				}

			}
			L.d(TAG, "Initial inventory query finished; enabling main UI.");
			// Init is signalled before the asynchronous consumption ends, so onInitFinished can
			// arrive before the success reports for consumed items.
			onGMInitFinished();
		}
	};

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			L.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				L.e(TAG, "Error purchasing: " + result);
				showIabResultMessage(result);
				int response = result.getResponse();
				// Two cancel codes are accepted, the helper's own and the billing service's, and
				// both go to onGMPayCancel; every other failure goes to onGMPayFailture.
				if (response == IabHelper.IABHELPER_USER_CANCELLED || response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
					onGMPayCancel(purchase);
				} else {
					// A failed purchase may come with a null Purchase, in which case the listener
					// gets a null payload.
					onGMPayFailture(purchase != null ? purchase.mDeveloperPayload : null, result);
				}
				return;
			}

			// A successful result with a null purchase, or with a null or empty SKU, ends here
			// with no listener call.
			if (purchase != null) {
				L.d(TAG, "Purchase successful.");

				String sku = purchase.getSku();
				if (sku != null && !"".equals(sku)) {
					// 是否是可以消耗的内购
					// 无法消耗的内购
					// 检查订阅的SUBS
					if (mConsumableSKUs != null) {
						// Consumables are checked first and return right after starting
						// consumption, so their success is reported only once
						// mConsumeFinishedListener sees the consume succeed. A SKU listed in
						// several arrays is therefore treated as consumable.
						for (int i = 0; i < mConsumableSKUs.length; i++) {
							if (sku.equals(mConsumableSKUs[i])) {
								L.d(TAG, "Purchase \u662f\u53ef\u4ee5\u6d88\u8017\u7684");
								// 开始消耗
								mHelper.consumeAsync(purchase, mConsumeFinishedListener);
								return;
							}
						}
					}

					if (mNonConsumableSKUs != null) {
						for (int i = 0; i < mNonConsumableSKUs.length; i++) {
							if (sku.equals(mNonConsumableSKUs[i])) {
								L.d(TAG, "Purchase \u662f\u4e0d\u53ef\u6d88\u8017\u7684");
								onGMPaySuccessed(purchase);
								return;
							}
						}
					}

					if (mSubscribedSKUs != null) {
						for (int i = 0; i < mSubscribedSKUs.length; i++) {
							if (sku.equals(mSubscribedSKUs[i])) {
								L.d(TAG, "Purchase \u662f\u8ba2\u9605");
								onGMPaySuccessed(purchase);
								return;
							}
						}
					}

					// A SKU found in none of the arrays only produces this warning; the listener
					// is never told about the payment.
					L.w("\u652f\u4ed8\u6210\u529f\uff0c\u4f46\u5728\u521d\u59cb\u5316\u7684\u6570\u7ec4\u91cc\u627e\u4e0d\u5230\u8ba1\u8d39\u70b9!");
				}
			}
		}
	};

	private IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			L.d("start multi consumption flow");

			// Purchases and results are paired by index, so entry i of results belongs to entry i
			// of purchases.
			for (int i = 0; i < purchases.size(); i++) {
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				L.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

				if (result.isSuccess()) {
					// 消耗完成了
					L.d(TAG, "Consumption successful. Provisioning.");
					onGMPaySuccessed(purchase);
				} else {
					// handle error
					L.e(TAG, "Error while consuming: " + result);
					// A failed consume is reported through the payment-failure callback, using the
					// purchase's payload.
					onGMPayFailture(purchase.getDeveloperPayload(), result);
				}
			}
			L.d(TAG, "End multi consumption flow.");
		}
	};

	// Called when consumption is complete
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			L.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Success is reported only after consumption, so a consumable whose consume fails
			// never reaches onGMPaySuccessed.
			if (result.isSuccess()) {
				// 消耗完成了
				L.d(TAG, "Consumption successful. Provisioning.");
				onGMPaySuccessed(purchase);
			} else {
				// handle error
				L.e(TAG, "Error while consuming: " + result);
				onGMPayFailture(purchase.getDeveloperPayload(), result);
			}
			L.d(TAG, "End consumption flow.");
		}
	};

	private Context mContext;

	/**
	 * Builds a manager with no SKUs and no listener only to probe setup. It still needs GM_KEY,
	 * since the constructor throws without it, and with a null callback it does nothing at all.
	 */
	public static void startSetup(Context context, final OnSetupCallBack callback) {
		if (callback != null) {
			GMPayManagerV3 gmpay = new GMPayManagerV3(context);
			gmpay.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					callback.onGMPayEnable(result.isSuccess());
				}
			});
		}
	}

	public interface OnSetupCallBack {
		void onGMPayEnable(boolean enable);
	}

	/**
	 * Private, so it is used only by the static startSetup probe.
	 */
	private GMPayManagerV3(Context context) {
		this(context, null, null, null);
	}

	public GMPayManagerV3(Context context, String[] consumableSkus, String[] nonConsumableSkus, OnPayLinstener listener) {
		this(context, consumableSkus, nonConsumableSkus, null, listener);
	}

	/**
	 * Only builds the helper; nothing connects until startSetup is called.
	 */
	public GMPayManagerV3(Context context, String[] consumableSkus, String[] nonConsumableSkus, String[] subscribedSkus,
			OnPayLinstener listener) {
		// 这里的Key是公钥
		String key = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			key = info.metaData.getString("GM_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A missing or empty key throws before any field is set. A NameNotFoundException leaves
		// the key null, so it also ends here.
		if (Util.isEmpty(key)) {
			throw new IllegalArgumentException("\u8bf7\u68c0\u67e5\u4f60\u7684Manifest\u91cc\u662f\u5426\u8bbe\u7f6e\u4e86GM_KEY\u7684metedata\uff01");
		}

		mConsumableSKUs = consumableSkus;
		mNonConsumableSKUs = nonConsumableSkus;
		mSubscribedSKUs = subscribedSkus;
		mOnGMPayManagerV3Listener = listener;

		mContext = context;

		L.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mContext, key);
		// The helper's debug logging follows the L.Debug flag.
		mHelper.enableDebugLogging(L.Debug);

	}

	/**
	 * 获取购买过的所有内购计费点及其developerPayload<br>
	 * 
	 * <pre>
	 * 注意，我们是针对Google客户端来获取这个值的，所以，如果网络问题，这个是不可靠的，如果需要保存，需自行完毕<br>
	 * </pre>
	 */
	public Map<String, String> queryItemsInappMap() {
		return queryItemsMap(IabHelper.ITEM_TYPE_INAPP);
	}

	/**
	 * 获取订阅过的所有计费点及其developerPayload<br>
	 * <pre>
	 * 注意，我们是针对Google客户端来获取这个值的，所以，如果网络问题，这个是不可靠的，如果需要保存，需自行完毕<br>
	 * </pre>
	 */
	public Map<String, String> queryItemsSubsMap() {
		return queryItemsMap(IabHelper.ITEM_TYPE_SUBS);
	}

	/**
	 * 获取指定类型下购买过的所有计费点及其developerPayload，查询失败返回null
	 * 
	 * <pre>
	 * 注意，我们是针对Google客户端来获取这个值的，所以，如果网络问题，这个是不可靠的，如果需要保存，需自行完毕<br>
	 * </pre>
	 */
	private Map<String, String> queryItemsMap(String itemType) {
		// Runs the purchase query on the calling thread and returns SKU to payload. If a SKU
		// appears twice, the last payload wins. A non-OK response or an exception gives null, and
		// an empty inventory gives an empty map.
		Inventory iv = new Inventory();
		try {
			int response = mHelper.queryPurchases(iv, itemType);
			if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
				L.w("\u67e5\u8be2\u5931\u8d25!");
				return null;
			}

			Map<String, String> map = new HashMap<String, String>();
			List<Purchase> infos = iv.getAllPurchases();
			for (Purchase info : infos) {
				if (info != null) {
					map.put(info.getSku(), info.getDeveloperPayload());
				}
			}
			return map;

		} catch (RemoteException e) {
			L.w(e.getMessage(), e);
		} catch (JSONException e) {
			L.w(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 返回是否启动了
	 */
	public boolean isSetup() {
		return mHelper.mSetupDone;
	}

	/**
	 * 启动Google Service
	 */
	public void startSetup() {
		// Skips setup once the helper reports it done, so repeated calls after a successful setup
		// start nothing.
		if (!mHelper.mSetupDone) {
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			L.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					L.d(TAG, "Setup finished.");

					// A failed setup only shows a toast; unlike a failed inventory query, the
					// listener gets no init callback on this path.
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						L.w(TAG, "Problem setting up in-app billing: " + result);
						toast(mContext, R.string.oms_mmc_gm_pay_cannot_connect_title);
						return;
					}

					// 开始获取在InApp里的内购信息
					L.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}

	/**
	 * 购买计费点，订阅型的计费点走订阅流程
	 * 
	 * @param sku
	 *            计费点ID
	 * @param requestCode
	 *            requestCode
	 * @param developerpayload
	 *            开发者附带的信息
	 * @return 是否成功发起购买
	 */
	public boolean buy(final Activity activity, final String sku, int requestCode, String developerpayload) {
		// Purchases before setup completes are refused with a toast and false.
		if (!mHelper.mSetupDone) {
			toast(activity, R.string.oms_mmc_gm_pay_cannot_connect_message);
			return false;
		}

		// 检查订阅的SUBS
		if (mSubscribedSKUs != null) {
			boolean issub = false;
			for (int i = 0; i < mSubscribedSKUs.length; i++) {
				// A SKU found in the subscription array takes the subscription flow, and only if
				// the device supports subscriptions; otherwise it returns false.
				if (mSubscribedSKUs[i].equals(sku)) {
					issub = true;
					break;
				}
			}

			if (issub) {
				// 是否支持订阅指定type的项目
				if (!mHelper.subscriptionsSupported()) {
					toast(activity, R.string.oms_mmc_gm_subscription_not_support);
					return false;
				}

				try {
					mHelper.launchSubscriptionPurchaseFlow(activity, sku, requestCode, mPurchaseFinishedListener, developerpayload);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					toast(activity, R.string.oms_mmc_gm_pay_cannot_pay_error);
				}
				return false;
			}
		}

		// Every other SKU, including one in no array, takes the in-app flow. True only means the
		// launch did not throw; the outcome arrives later at mPurchaseFinishedListener.
		boolean started = true;
		try {
			mHelper.launchPurchaseFlow(activity, sku, requestCode, mPurchaseFinishedListener, developerpayload);
		} catch (Exception e) {
			e.printStackTrace();
			toast(activity, R.string.oms_mmc_gm_pay_cannot_pay_error);
			started = false;
		}
		return started;
	}

	/**
	 * 获取这个Google主类
	 */
	public IabHelper getIabHelper() {
		return mHelper;
	}

	/**
	 * 把Activity的返回结果交给{@link IabHelper#handleActivityResult(int, int, Intent)}处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Without this forwarding the purchase flow never completes and no pay callback fires.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			L.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	private void toast(final Context context, final String text) {
		// Toasts are shown directly on the main thread; from any other thread they are posted to a
		// Handler on the main looper.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void toast(Context context, int string_id) {
		// Resolves the string resource on the calling thread before handing the text to the
		// thread-aware overload.
		toast(context, context.getString(string_id));
	}

	public void onDestroy() {
		L.d(TAG, "Destroying helper.");
		// Calling this twice is tolerated by the null check, but the manager cannot be used again
		// afterwards.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnPayListener(OnPayLinstener listener) {
		mOnGMPayManagerV3Listener = listener;
	}

	/**
	 * 初始化Google中，检查是否有未完成的订单的时候调用
	 */
	protected void onGMInitFinished() {
		// An OnGmpayListener gets onGMInitFinish; any other OnPayLinstener gets onInitFinished.
		// Neither is called when no listener is set.
		if (mOnGMPayManagerV3Listener != null) {
			if (mOnGMPayManagerV3Listener instanceof OnGmpayListener) {
				OnGmpayListener gm = (OnGmpayListener) mOnGMPayManagerV3Listener;
				gm.onGMInitFinish();
			} else {
				mOnGMPayManagerV3Listener.onInitFinished();
			}
		}
	}

	/**
	 * 支付取消<br>
	 * 
	 * @param purchase
	 */
	protected void onGMPayCancel(Purchase purchase) {
		// The payload is passed when a purchase exists; otherwise the listener gets null.
		if (mOnGMPayManagerV3Listener != null) {
			
			String developerPayload = null;
			if (purchase != null) {
				developerPayload = purchase.getDeveloperPayload();
			}

			mOnGMPayManagerV3Listener.onPayCancel(developerPayload);
		}
	}

	/**
	 * 支付成功<br>
	 * 
	 * @param purchase
	 */
	protected void onGMPaySuccessed(Purchase purchase) {
		// A null purchase is dropped silently rather than reported.
		if (purchase == null) {
			return;
		}
		if (mOnGMPayManagerV3Listener != null) {
			// An OnGmpayListener gets the payload as orderId together with the raw JSON, signature
			// and response code; a plain listener gets only the payload.
			if (mOnGMPayManagerV3Listener instanceof OnGmpayListener) {
				
				if (L.Debug) {
					L.i("OnGmpayListener --- >");
				}
				OnGmpayListener gm = (OnGmpayListener) mOnGMPayManagerV3Listener;
				String orderId = purchase.getDeveloperPayload();
				String signature = purchase.mSignature;
				String content = purchase.mOriginalJson;
				int responseCode = purchase.mResponseCode;
				gm.onPaySuccessed(orderId, responseCode, content, signature);

			} else {
				
				if (L.Debug) {
					L.i("not a OnGmpayListener --- >");
				}
				mOnGMPayManagerV3Listener.onPaySuccessed(purchase.getDeveloperPayload());
			}
		}
	}

	/**
	 * 支付失败
	 * 
	 * <pre>
	 * 注意：如果在消耗过程中失败，也会走这个方法。
	 * </pre>
	 * 
	 * @param developerPayload
	 * @param result
	 */
	protected void onGMPayFailture(String developerPayload, IabResult result) {
		if (mOnGMPayManagerV3Listener != null) {
			// The numeric response code is passed as a string, for example a response of 6 becomes
			// "6".
			mOnGMPayManagerV3Listener.onPayFailture(developerPayload, String.valueOf(result.getResponse()));
		}
	}

	/**
	 * 根据返回的code处理一下信息
	 * 
	 * @param result
	 */
	private void showIabResultMessage(IabResult result) {
		// Starts at -1 so a null result matches no case and shows nothing. Example: a response of
		// 7 shows the code_7 string, while a response of 5 falls to the default and shows no
		// toast.
		int code = -1;
		if (result != null) {
			code = result.mResponse;
		}

		int id = -1;
		switch (code) {
		case 3:
			id = R.string.oms_mmc_gm_pay_error_code_3;
			break;
		case 4:
			id = R.string.oms_mmc_gm_pay_error_code_4;
			break;
		case 6:
			id = R.string.oms_mmc_gm_pay_error_code_6;
			break;
		case 7:
			id = R.string.oms_mmc_gm_pay_error_code_7;
			break;
		case 8:
			id = R.string.oms_mmc_gm_pay_error_code_8;
			break;
		case -1001:
			id = R.string.oms_mmc_gm_pay_error_code_m1001;
			break;
		case -1002:
			id = R.string.oms_mmc_gm_pay_error_code_m1002;
			break;
		case -1003:
			id = R.string.oms_mmc_gm_pay_error_code_m1003;
			break;
		case -1004:
			id = R.string.oms_mmc_gm_pay_error_code_m1004;
			break;
		case -1006:
			id = R.string.oms_mmc_gm_pay_error_code_m1006;
			break;
		case -1007:
			id = R.string.oms_mmc_gm_pay_error_code_m1007;
			break;
		case -1008:
			id = R.string.oms_mmc_gm_pay_error_code_m1008;
			break;
		case -1009:
			id = R.string.oms_mmc_gm_pay_error_code_m1009;
			break;
		case -1010:
			id = R.string.oms_mmc_gm_pay_error_code_m1010;
			break;
		default:
			break;
		}

		if (id != -1) {
			toast(mContext, id);
		}
	}

}
