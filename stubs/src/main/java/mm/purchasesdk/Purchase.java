/*
 * Stand-in for China Mobile MM's purchase SDK (mm.purchasesdk.Purchase). Initialising works once
 * the app info is set, but every order is cancelled by the user (unpaid) and a query finds nothing.
 * Callbacks arrive on the main thread.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
	private static final int INIT_OK = 100;
	private static final int QUERY_NOT_FOUND = 110;
	private static final int APPINFO_NOT_SET = 120;
	private static final int BILL_CANCELLED = 401;

	private static Purchase sInstance;

	private String mAppId;
	private String mAppKey;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void clearCache(Context context) {
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		final int code = isEmpty(mAppId) || isEmpty(mAppKey) ? APPINFO_NOT_SET : INIT_OK;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		order(context, paycode, 1, null, false, listener);
	}

	public void order(Context context, String paycode, int orderCount, boolean nextCycle, OnPurchaseListener listener) {
		order(context, paycode, orderCount, null, nextCycle, listener);
	}

	/** Orders paycode; the user cancels, listener.onBillingFinish is told so. */
	public void order(Context context, String paycode, int orderCount, String userData, boolean nextCycle, final OnPurchaseListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(BILL_CANCELLED, null);
			}
		});
	}

	/** Looks an order up; nothing has been bought here. */
	public void query(Context context, String paycode, final OnPurchaseListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryFinish(QUERY_NOT_FOUND, null);
			}
		});
	}

	public static String getDescription(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case BILL_CANCELLED:
			return "订购取消";
		default:
			return "";
		}
	}

	public static String getReason(int code) {
		switch (code) {
		case BILL_CANCELLED:
			return "用户取消了订购";
		case APPINFO_NOT_SET:
			return "没有设置应用的APPID和APPKEY";
		case QUERY_NOT_FOUND:
			return "没有找到订购记录";
		default:
			return getDescription(code);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
