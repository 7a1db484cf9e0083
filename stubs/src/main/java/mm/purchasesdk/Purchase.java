/*
 * Stand-in for China Mobile MM's purchase SDK (mm.purchasesdk.Purchase). Initialising works, but
 * every order is cancelled by the user (unpaid) and a query finds nothing; only a test's own call
 * to setNextResultPaid(true) makes the next order come back paid (ORDER_OK). Callbacks arrive on
 * the main thread.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int AUTH_OK = 104;
	public static final int QUERY_NOT_FOUND = 110;
	public static final int NETWORK_ERROR = 115;
	public static final int APPINFO_NOT_SET = 120;
	public static final int BILL_CANCELLED = 401;

	/** order result keys in the HashMap given to onBillingFinish */
	public static final String KEY_PAYCODE = "Paycode";
	public static final String KEY_TRADEID = "TradeID";
	public static final String KEY_USERDATA = "UserData";

	private static Purchase sInstance;
	private static boolean sNextPaid = false;

	private String mAppId;
	private String mAppKey;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	/** For tests only: the next order is paid (true) or cancelled (false). */
	public static synchronized void setNextResultPaid(boolean paid) {
		sNextPaid = paid;
	}

	private static synchronized boolean takeNextPaid() {
		boolean paid = sNextPaid;
		sNextPaid = false;
		return paid;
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

	public String order(Context context, String paycode, OnPurchaseListener listener) {
		return order(context, paycode, 1, null, false, listener);
	}

	public String order(Context context, String paycode, int orderCount, boolean nextCycle, OnPurchaseListener listener) {
		return order(context, paycode, orderCount, null, nextCycle, listener);
	}

	/**
	 * Orders paycode; the answer goes to listener.onBillingFinish.
	 *
	 * @return the trade id of this order
	 */
	public String order(Context context, final String paycode, int orderCount, final String userData, boolean nextCycle, final OnPurchaseListener listener) {
		final String tradeId = String.valueOf(System.currentTimeMillis());
		final int code = takeNextPaid() ? ORDER_OK : BILL_CANCELLED;
		mHandler.post(new Runnable() {
			public void run() {
				HashMap<String, String> result = new HashMap<String, String>();
				result.put(KEY_PAYCODE, paycode);
				result.put(KEY_TRADEID, tradeId);
				if (userData != null) {
					result.put(KEY_USERDATA, userData);
				}
				listener.onBillingFinish(code, result);
			}
		});
		return tradeId;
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
		case ORDER_OK:
			return "订购成功";
		case AUTH_OK:
			return "已经订购过";
		case BILL_CANCELLED:
			return "订购取消";
		case NETWORK_ERROR:
			return "网络错误";
		default:
			return "";
		}
	}

	public static String getReason(int code) {
		switch (code) {
		case BILL_CANCELLED:
			return "用户取消了订购";
		case NETWORK_ERROR:
			return "网络连接失败";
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
