/*
 * Builds payment orders, asks a server for a signed order id, then hands the order to one of
 * several payment objects (AliPay, WXPay, Unionpay, GMPayManagerV3, PluginBillPay, MMpay) and
 * turns their callbacks into OnOrderResult events. Each public pay method builds an order JSON,
 * calls requestOrderId, and on a usable result saves the Base64 order JSON in private preferences
 * under the order id. When a payment later reports back, MMCPayListener uses that order id to read
 * the saved JSON and rebuild productid, serverid and ServiceContent for the app's listener. When
 * MMpay or GMPayManagerV3 are not yet initialized, one pending order is held in tempRunable and
 * replayed when their init callback arrives.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import oms.mmc.R;
import oms.mmc.encryption.Base64;
import oms.mmc.pay.alipay.AliPay;
import oms.mmc.pay.gmpay.GMPayManagerV3;
import oms.mmc.pay.gmpay.OnGmpayListener;
import oms.mmc.pay.gmpay.plugin.PluginBillPay;
import oms.mmc.pay.mmpay.MMpay;
import oms.mmc.pay.unionpay.Unionpay;
import oms.mmc.pay.wxpay.WXPay;
import oms.mmc.tools.Umeng;
import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build an instance through a constructor before any pay call; every pay flow depends on mSP,
 * mOrderAsync and mMMCPayListener, which only the constructor sets.
 */
public class MMCPayController {
	private static final boolean DEBUG = true;
	
	/**
	 * Preferences file read and written only by the static getOfflineData and setOfflineData
	 * helpers, separate from the per-order file that mSP uses.
	 */
	private static final String SHARED_PREF_FILE_SAVE_NAME = "oms.mmc.off";
	/**
	 * Preferences file behind mSP; keys are order ids and values are the Base64 of the order
	 * content JSON sent to the server.
	 */
	private static final String SHARED_PREF_FILE_NAME = "oms.mmc.mmcpaycontroller";
	/**
	 * Set to true by the matching init callback in MMCPayListener; while false, mmpay and gmpay
	 * park the order in tempRunable instead of paying.
	 */
	private boolean isInitMMPay = false;
	private boolean isInitGMPay = false;
	private static final String KEY_CONTENT = "content";
	private static final String KEY_SIGN = "sign";
	private static final String KEY_ORDERID = "orderid";
	/**
	 * The pay_id values written into the order JSON, one per payment route; MMPAY_FLAG and
	 * GMPAY_FLAG are also the tags tempRunable is matched against.
	 */
	private static final String MMPAY_FLAG = "3";
	private static final String GMPAY_FLAG = "5";
	private static final String ALIPAY_FLAG = "1";
	private static final String WXPAY_FLAG = "6";
	private static final String UNIONPAY_FLAG = "7";
	private String username;
	private String devicesn;
	private String channel;
	private String countrycode;
	private GMPayManagerV3 mGMPay;
	private MMpay mMMpay;
	/**
	 * Shared callback sink handed to every payment object built by the getters, so all routes end
	 * in the same success, failure and cancel handling.
	 */
	private MMCPayListener mMMCPayListener;
	private OrderAsync mOrderAsync;
	private SharedPreferences mSP;
	private OnOrderResult mOnOrderResult;
	private PluginBillPay mPluginBillPay;
	private AliPay mAliPay;
	private WXPay mWXPay;
	private Unionpay mUnionpay;
 
	/**
	 * Optional hook told the order id and server status just before a payment starts, and for the
	 * offline AliPay flow the locally made order id.
	 */
	private OnOrderCallBack mOrderCallBack;
	/**
	 * A single slot: a second order that arrives before init finishes replaces the first, and the
	 * slot is cleared once the matching init callback runs it.
	 */
	private OrderRunable tempRunable;
	/**
	 * gmpayflag 0:没查到结果 1:可以使用gmpay -1:不可以使用gmpay
	 */
	private int gmpayflag = 0;
	
	/**
	 * Replaces any earlier hook; pass null to stop order-id notifications.
	 */
	public void setOnOrderCallBack(OnOrderCallBack callback) {
		mOrderCallBack = callback;
	}
	
	/**
	 * Returns 0 while the asynchronous check started by the constructor is still pending, 1 or -1
	 * once it reports, and -1 when no check was asked for.
	 */
	public int getGMpayFlag() {
		return gmpayflag;
	}
	
	
	/**
	 * 构造方法用于初始化成员数据，必须使用
	 * 
	 * @param activity
	 * @param username
	 * @param listener
	 * @param callback
	 * @param queryGM
	 */
	public MMCPayController(Context activity, String username, OnOrderResult listener, GMPayManagerV3.OnSetupCallBack callback, boolean queryGM) {
		// The device id and the Umeng channel come from the context; an empty channel aborts
		// construction with NullPointerException, so no controller exists without one.
		this.username = username;
		this.devicesn = Util.getUUID(activity);
		this.channel = Umeng.getUmengChannel(activity);
		if (Util.isEmpty(channel)) {
			throw new NullPointerException("渠道不能为空!");
		}
		this.countrycode = "CN";

		mOnOrderResult = listener;
		mMMCPayListener = new MMCPayListener();
		mSP = activity.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
		mOrderAsync = OrderAsync.getInstance(activity);
		// With queryGM the flag starts at 0 and is set later from the setup callback, which may
		// fire after the constructor returns; the caller's callback, if any, is forwarded the same
		// result.
		if (queryGM) {
			gmpayflag = 0;
			GMPayManagerV3.startSetup(activity, new GMPayManagerV3.OnSetupCallBack() {
				@Override
				public void onGMPayEnable(boolean enable) {
					gmpayflag = enable ? 1 : -1;
					if (callback != null) {
						callback.onGMPayEnable(enable);
					}
				}
			});
		} else {
			//默认不可用
			gmpayflag = -1;
		}
	}

	/**
	 * Shortest form: no setup callback, so the check is skipped and gmpayflag is -1.
	 */
	public MMCPayController(Context activity, String username, OnOrderResult listener) {
		this(activity, username, listener, null);
	}

	/**
	 * Asks for the check only when a callback is given, because queryGM is derived as callback !=
	 * null.
	 */
	public MMCPayController(Context activity, String username, OnOrderResult listener, GMPayManagerV3.OnSetupCallBack callback) {
		this(activity, username, listener, callback, callback != null);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}

	/**
	 * Throws NullPointerException on an empty channel, the same rule the constructor keeps.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
		if (Util.isEmpty(channel)) {
			throw new NullPointerException("渠道不能为空!");
		}
	}

	public String getUsername() {
		return username;
	}

	public String getDevicesn() {
		return devicesn;
	}
	
	public String getCountrycode() {
		return countrycode;
	}
	
	public String getChannel() {
		return channel;
	}
	
	/**
	 * Must be called from the host activity's onActivityResult so the GM and Unionpay objects,
	 * when created, can see their results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mGMPay != null) {
			mGMPay.onActivityResult(requestCode, resultCode, data);
		}
		if(mUnionpay != null) {
			mUnionpay.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Only the GM object needs teardown here; the other payment objects get no destroy call.
	 */
	public void onDestroy() {
		if (mGMPay != null) {
			mGMPay.onDestroy();
		}
	}
	
	/**
	 * get unionpay object
	 */
	public Unionpay getUnionPay(Activity activity){
		// Lazily creates one Unionpay per controller; the activity given on later calls is ignored
		// once the object exists.
		if(null == mUnionpay){
			mUnionpay = new Unionpay(activity, mMMCPayListener);
		}
		return mUnionpay;
	}
	
	/**
	 * get AliPay Object
	 */
	public AliPay getAliPay(Activity activity) {
		if (mAliPay == null) {
			mAliPay = new AliPay(activity, mMMCPayListener);
		}
		return mAliPay;
	}
	
	/**
	 * codemm and signCode only take effect on the first call, since the cached MMpay is returned
	 * afterward.
	 */
	public MMpay getMMPay(Activity activity, String codemm, String signCode) {
		if (mMMpay == null) {
			mMMpay = new MMpay(activity, codemm, signCode, mMMCPayListener);
		}
		return mMMpay;
	}

	/**
	 * The product id arrays are used only when the object is first made; startSetup runs once at
	 * creation and its completion arrives later as onGMInitFinish on mMMCPayListener.
	 */
	public GMPayManagerV3 getGMPay(Activity activity, String[] consume, String[] noncon,String[] subs) {
		if (mGMPay == null) {
			mGMPay = new GMPayManagerV3(activity, consume, noncon, subs, mMMCPayListener);
			mGMPay.startSetup();
		}
		return mGMPay;
	}
	
	/**
	 * The plugin listener wraps mMMCPayListener so plugin results use the same order lookup;
	 * onInitFinished and onGMInitFinish are left empty, so this route never sets isInitGMPay.
	 */
	public PluginBillPay getPluginBillPay(Activity activity, String pluginid,String[] consume, String[] noncon,String[] subs) {
		if (mPluginBillPay == null) {
			mPluginBillPay = new PluginBillPay(activity, pluginid, consume, noncon, subs, new OnGmpayListener() {
				
				@Override
				public void onPaySuccessed(String developerpayload, int responseCode, String content, String sign) {
					if (L.Debug) {
						L.d("插件支付成功:" + developerpayload + "  response:" + responseCode + "  content:" + content);
					}
					mMMCPayListener.onPaySuccessed(developerpayload, responseCode, content, sign);
				}
				
				// The payload-only success form just logs; success reaches the app only through
				// the four-argument form above, which also reports the result to the server.
				@Override
				public void onPaySuccessed(String developerpayload) {
					if (L.Debug) {
						L.d("插件支付成功:" + developerpayload);
					}
				}
				
				@Override
				public void onPayFailture(String developerpayload, String data) {
					L.d("插件支付失败");
					mMMCPayListener.onPayFailture(developerpayload, data);
				}
				
				@Override
				public void onPayCancel(String developerpayload) {
					L.d("插件支付取消");
					mMMCPayListener.onPayCancel(developerpayload);
				}
				
				@Override
				public void onInitFinished() {}
				
				@Override
				public void onGMInitFinish() {}
			});
			// Set once when the object is created; later calls return the cached instance with
			// this version.
			mPluginBillPay.setApiVersion(2);
		}
		return mPluginBillPay;
	}

	/**
	 * Requests an order id for an AliPay payment; depending on the server's answer it pays online,
	 * offers a retry, or falls back to a locally made offline order.
	 */
	public void alipay(final Activity activity, final AliPay alipay, String productid, String serverid, final ServiceContent sc, final float price, final String alipay_productname, final String alipay_productcontent) {
		
		final String servicecontent = sc.getContentString(); 
		final String content = getAlipayOrderContentString(productid, serverid, servicecontent, alipay_productname, alipay_productcontent);
		if (DEBUG) {
			L.v("[alipay] requestOrderId, data= " + content + ", servicecontent= " + servicecontent);			
		}
		// The callback ignores results once the activity is finishing, so no dialog or payment
		// starts on a closing screen.
		requestOrderId(activity, content, new OnOrderCallBack() {
			@Override
			public void callback(String result, final int status) {
				if (activity.isFinishing()) {
					return;
				}
				// Example: a non-empty result with status 1 goes to the online payment, status 0
				// opens the retry dialog, and an empty result or any other status takes the
				// offline branch below.
				if (!Util.isEmpty(result) &&
						(status == 1 
						|| status == 0)) {
					
					if (status == 0) {
						showRetryAddOrderDialog(activity, content, this);
					} else {
						
						//第二步: 处理回调函数的请求，这个result解析而来
						L.v("[alipay] requestOrderId result= " + result);
						L.d("[alipay] thread=>>" + Thread.currentThread().getName());
						// The signed result is parsed and the payment started on a new thread, so
						// that work runs off the thread that delivered the callback; failures are
						// posted back to the UI thread by onOrderFailture.
						new Thread() {
							public void run() {
								alipay(activity, alipay, result, status, content);
							}
						}.start();
					}
					
				} else {
					// Offline path: the order id is made on the device and the order JSON stored
					// under it in mSP, so a later success callback can still find productid and
					// service content.
					L.d("[order] [alipay] offine flow.");
					
					// Computed before the thread starts so the hook, the stored key and the
					// payment all use the same id.
					final String orderId = getOfflineOrderId();
					final String saveContent = getAlipayOfflineOrderContent(orderId, productid, serverid, servicecontent, alipay_productname, alipay_productcontent);
					new Thread() {
						@Override
						public void run() {
							if (mOrderCallBack != null) {
								mOrderCallBack.callback(orderId, status);
							}
							// Stored before payment starts so the listener's lookup by order id
							// cannot run ahead of the saved content.
							mSP.edit().putString(orderId, Base64.encode(saveContent)).commit();
							alipay.buyAndPayOffline(activity, alipay_productname, alipay_productcontent, price, orderId, saveContent);			
						}
					}.start();
				}
			}
		});
	}
	
	/**
	 * Result is the current local time as fourteen digits followed by a random 0 to 99998 without
	 * padding, e.g. time 20200101120000 plus 42 gives "2020010112000042", so ids vary in length.
	 */
	private String getOfflineOrderId() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss"); 
		String str = format.format(new Date());
		return str + "" + new Random().nextInt(99999);
	}
	
	/**
	 * Same fields as the online AliPay order plus out_trade_no holding the local id; a failed put
	 * leaves that field out and still returns the JSON.
	 */
	private String getAlipayOfflineOrderContent(String orderId, String productid, String serverid, String servicecontent, String alipay_productname, String alipay_productcontent) {
		JSONObject jsonObject = getOrderContentJsonObject(
				"1", productid, serverid, servicecontent, channel, ALIPAY_FLAG, username, devicesn, countrycode);
		try {
			jsonObject.put("out_trade_no", orderId);
		} catch (JSONException e) {
		}
		return jsonObject.toString();
	}
	
	/**
	 * Returns every entry of the separate offline file; the cast assumes the file holds only
	 * string values.
	 */
	public static Map<String, String> getOfflineData(Context context) {
		return (Map<String, String>) context.getSharedPreferences(SHARED_PREF_FILE_SAVE_NAME, Context.MODE_PRIVATE).getAll();
	}
	
	public static void setOfflineData(Context context, String orderId, String content) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FILE_SAVE_NAME, Context.MODE_PRIVATE);
		Map<String, String> temp = getOfflineData(context);
		Map<String, String> datas = null;
		if (temp == null) {
			datas = new HashMap<String, String>(temp);
		} else {
			datas = new HashMap<String, String>();
		}
		datas.put(orderId, content);
		SharedPreferences.Editor editor = sp.edit();
		
		// Each value is written back with putString; the literal text "null" becomes a null value,
		// and a null value in putString removes that key from the file.
		for (String key : datas.keySet()) {
			String value = datas.get(key);
			value = "null".equals(value) ? null : value;
			
			editor.putString(key, value);
		}
		editor.commit();
	}
	
	/**
	 * Runs on the worker thread from the public alipay; the result must be JSON with a content
	 * field (Base64 order JSON) and a sign field that MMCKeyUtil.verify accepts.
	 */
	private void alipay(Activity activity, AliPay alipay, String result, int status, String content) {
		try {
			JSONObject contentJson = new JSONObject(result);
			String ordercontent = contentJson.getString(KEY_CONTENT);
			final String ordersign = contentJson.getString(KEY_SIGN);
			// A failed check or any parse error below ends in onOrderFailture, so the app gets a
			// failure callback with all fields null and no payment starts.
			boolean verify = MMCKeyUtil.verify(ordercontent, ordersign);
			if (!verify) {
				L.e("verify is error:" + result);
				//错误处理----验签失败
				onOrderFailture(activity);
			} else {
				// The decoded order JSON must carry orderid and alipaycontent; a missing key
				// throws JSONException and goes to the catch below.
				String order = new String(Base64.decode(ordercontent), "UTF-8");
				if (L.Debug) {
					L.d("order:" + order);
				}
				
				JSONObject alipaycontentJson = new JSONObject(order);
				final String orderid = alipaycontentJson.getString(KEY_ORDERID);
				final String alipaycontent = alipaycontentJson.getString("alipaycontent");
				if (DEBUG) {
					L.d("[alipay] alipaycontent=>> " + alipaycontent);
				}
				if (orderid != null) {
					// The content stored here is the request JSON sent to the server, not the
					// server reply, because the listener later reads productid, serverid and
					// servicecontent from it.
					mSP.edit().putString(orderid, Base64.encode(content)).commit();
					if (mOrderCallBack != null) {
						mOrderCallBack.callback(orderid, status);
					}
					alipay.buyAndPay(activity, orderid, alipaycontent);			
				}
			}
		} catch (Exception e) {
			L.w(e.getMessage(), e);
			onOrderFailture(activity);
		}
	}
	
	/**
	 * Lazily creates one WXPay per controller; later calls return the same object whatever
	 * activity is passed.
	 */
	public WXPay getWXPay(Activity activity) {
		if (mWXPay == null) {
			mWXPay = new WXPay(activity, mMMCPayListener); 
		}
		return mWXPay;
	}

	
	/**
	 * Unlike the AliPay flow there is no offline fallback: any empty result, including a failed
	 * request, opens the retry dialog, and the status is only passed along.
	 */
	public void wxpay(final Activity activity, final WXPay wxPay, String productid, String serverid, final ServiceContent sc, final String wx_productname, final String wx_productcontent) {
		
		final String servicecontent = sc.getContentString(); 
		final String content = getWXOrderContentString(productid, serverid, servicecontent, wx_productname, wx_productcontent);
		requestOrderId(activity, content, new OnOrderCallBack() {
			@Override
			public void callback(String result, final int status) {
				if (activity.isFinishing()) {
					return;
				}
				if (Util.isEmpty(result)) {
					showRetryAddOrderDialog(activity, content, this);
				} else {
					wxpay(activity, wxPay, result, status, content);
				}
			}
			
    });
	}
	
	
	/**
	 * Same signed-result unwrapping as the AliPay route, but the payment data is read from the
	 * wxcontent field and a toast confirms the order before payment.
	 */
	private void wxpay(final Activity activity, final WXPay wxPay, String result, int status, String content) {
		try {
			JSONObject contentJson = new JSONObject(result);
			String ordercontent = contentJson.getString(KEY_CONTENT);
			final String ordersign = contentJson.getString(KEY_SIGN);
			boolean verify = MMCKeyUtil.verify(ordercontent, ordersign);
			if (!verify) {
				L.e("verify is error:" + result);
				//错误处理----验签失败
				onOrderFailture(activity);
			} else {
				String order = new String(Base64.decode(ordercontent), "UTF-8");
				if (L.Debug) {
					L.d("order:" + order);
				}
				Log.i("test", "order" + order);
				
				JSONObject wxcontentJson = new JSONObject(order);
				final String orderid = wxcontentJson.getString(KEY_ORDERID);
				final String wxcontent = wxcontentJson.getString("wxcontent");
				if (orderid != null) {
					Toast.makeText(activity, activity.getString(R.string.oms_mmc_order_get_successed), Toast.LENGTH_SHORT).show();
					mSP.edit().putString(orderid, Base64.encode(content)).commit();
					if (mOrderCallBack != null) {
						mOrderCallBack.callback(orderid, status);
					}
					wxPay.buyAndPay(activity, orderid, wxcontent);
				}
			}
		} catch (Exception e) {
			L.w(e.getMessage(), e);
			onOrderFailture(activity);
		}
	}
	
	/**
	 * Adds the WXPay product name and description to the common order fields; a put failure is
	 * logged and the JSON is returned without them.
	 */
	private String getWXOrderContentString(String productid, String serverid, String servicecontent, String wx_productname, String wx_productcontent) {
		JSONObject contentJson = getOrderContentJsonObject(
				"1", productid, serverid, servicecontent, channel, WXPAY_FLAG, username, devicesn, countrycode);	
		try {
			contentJson.put("wx_productname", wx_productname);
			contentJson.put("wx_productcontent", wx_productcontent);
		} catch (JSONException e) {
			L.e(e.getMessage(), e);
		}
		return contentJson.toString();
	}
	
	/**
	 * Uses the common order JSON with UNIONPAY_FLAG; productname and productcontent are not sent
	 * to the server.
	 */
	public void unionPay(final Activity activity, final Unionpay unionpay, String productid, String serverid,
			final ServiceContent sc, String productname, String productcontent) {
		final String servicecontent = sc.getContentString();
		final String content = getOrderContentString(productid, serverid, servicecontent, UNIONPAY_FLAG);
		requestOrderId(activity, content, new OnOrderCallBack() {
			@Override
			public void callback(String result, final int status) {
				if (!activity.isFinishing()) {
					L.i("unionPay = ", result);
					if (Util.isEmpty(result)) {
						showRetryAddOrderDialog(activity, content, this);
					} else {
						unionPay(activity, unionpay, result, status, content);
					}

				}
			}
		});
	}
	
	/**
	 * The result here is read as plain JSON with tn, mode and orderId fields; optString yields an
	 * empty string for any missing field instead of throwing.
	 */
	private void unionPay(Activity activity, Unionpay unionpay, String result, int status, String content){
		try {
			JSONObject object = new JSONObject(result);
			String tn = object.optString("tn");
			String modul = object.optString("mode");
			String orderId = object.optString("orderId");
			if (mOrderCallBack != null) {
				mOrderCallBack.callback(orderId, status);
			}
			mSP.edit().putString(orderId, Base64.encode(content)).commit();
			L.i("uniopay", "tn:" + tn);
			unionpay.buyAndPay(activity, tn, modul, orderId);
		} catch (Exception ex){
			ex.printStackTrace();
			onOrderFailture(activity);
		}
	}
	
	/**
	 * For GM orders the hook is told the order id as soon as it is known, even if payment has to
	 * wait for initialization.
	 */
	public void gmpay(final Activity activity, final GMPayManagerV3 gmpay, String productid, String serverid,
			final ServiceContent sc, final String sku) {
		final String servicecontent = sc.getContentString(); 
		final String content = getOrderContentString(productid, serverid, servicecontent, GMPAY_FLAG);
		requestOrderId(activity, content, new OnOrderCallBack() {
			@Override
			public void callback(String result, final int status) {
				if (activity.isFinishing()) {
					return;
				}
				if (Util.isEmpty(result)) {
					showRetryAddOrderDialog(activity, content, this);
				} else {
					// The order id is extracted here only when a hook is set; a null id stops the
					// flow with a failure callback before payment.
					if (mOrderCallBack != null) {
						String orderid = getOrderIdFromResult(result);
						if (orderid == null) {
							onOrderFailture(activity);
							return;
						}
						mOrderCallBack.callback(orderid, status);
					}
					// If setup has not finished the order is parked with GMPAY_FLAG;
					// onGMInitFinish then runs it at once on the thread that delivers that
					// callback.
					if (isInitGMPay) {
						gmpay(activity, gmpay, result, content, sku);
					} else {
						Toast.makeText(activity, R.string.oms_mmc_init, Toast.LENGTH_LONG).show();
						tempRunable = new OrderRunable(GMPAY_FLAG) {
							@Override
							public void run() {
								MMCPayController.this.gmpay(activity, gmpay, result, content, sku);
							}
						};
					}
				}
			}
		});
	}
	
	
	/**
	 * Same order steps as gmpay, including GMPAY_FLAG as pay_id, but the plugin payment starts at
	 * once with no wait for initialization.
	 */
	public void pluginPay(final Activity activity, final PluginBillPay pluginPay, String productid, String serverid,
			final ServiceContent sc, final String sku) {
		final String servicecontent = sc.getContentString();
		final String content = getOrderContentString(productid, serverid, servicecontent, GMPAY_FLAG);
		requestOrderId(activity, content, new OnOrderCallBack() {
			@Override
			public void callback(String result, final int status) {
				if (activity.isFinishing()) {
					return;
				}
				if (Util.isEmpty(result)) {
					showRetryAddOrderDialog(activity, content, this);
				} else {
					if (mOrderCallBack != null) {
						String orderid = getOrderIdFromResult(result);
						if (orderid == null) {
							onOrderFailture(activity);
							return;
						}
						mOrderCallBack.callback(orderid, status);
					}
					pluginPay(activity, pluginPay, result, content, sku);
				}
			}
		});
	}
	
	/**
	 * Saves the request JSON under the verified order id before calling buy, so the plugin's later
	 * callback can be mapped back to the product.
	 */
	private void pluginPay(Activity activity, PluginBillPay pluginPay, String result, String content, String sku) {
		String orderid = getOrderIdFromResult(result);
		if (orderid != null) {
			String basedata = Base64.encode(content);
			mSP.edit().putString(orderid, basedata).commit();
			pluginPay.buy(activity, sku, orderid);	
		} else {
			onOrderFailture(activity);
		}
	}

	/**
	 * Extracts the order id a second time, since the public flow only did so when a hook was set.
	 */
	private void gmpay(Activity activity, GMPayManagerV3 gmpay, String result, String content, String sku) {
		String orderId = getOrderIdFromResult(result);
		if (orderId != null) {
			String basedata = Base64.encode(content);
			mSP.edit().putString(orderId, basedata).commit();
			// Example: a hashCode of 1000 gives a request code between 1868 and 1967; large
			// hashCodes wrap around in int arithmetic.
			int requstCode = activity.hashCode() + 868 + new Random().nextInt(100);
			gmpay.buy(activity, sku, requstCode, orderId);			
		} else {
			onOrderFailture(activity);
		}
	}
	
	/**
	 * Follows the same order steps as gmpay with MMPAY_FLAG; a parked order is replayed by
	 * onInitFinish after a one second delay rather than at once.
	 */
	public void mmpay(final Activity activity, final MMpay mmpay, String productid, String serverid, final ServiceContent sc, final String appcode) {
		final String servicecontent = sc.getContentString();
		final String content = getOrderContentString(productid, serverid, servicecontent, MMPAY_FLAG);
		requestOrderId(activity, content, new OnOrderCallBack() {
			@Override
			public void callback(String result, final int status) {
				if (activity.isFinishing()) {
					return;
				}
				if (Util.isEmpty(result)) {
					showRetryAddOrderDialog(activity, content, this);
				} else {
					if (mOrderCallBack != null) {
						String orderid = getOrderIdFromResult(result);
						if (orderid == null) {
							onOrderFailture(activity);
							return;
						}
						mOrderCallBack.callback(orderid, status);
					}
					if (isInitMMPay) {
						mmpay(activity, mmpay, result, content, appcode);						
					} else {
						Toast.makeText(activity, R.string.oms_mmc_init, Toast.LENGTH_LONG).show();
						tempRunable = new OrderRunable(MMPAY_FLAG) {
							@Override
							public void run() {
								MMCPayController.this.mmpay(activity, mmpay, result, content, appcode);	
							}
						};
					}
				}
			}
		});
	}

	private void mmpay(Activity activity, MMpay mmpay, String result, String content, String appcode) {
		String orderId = getOrderIdFromResult(result);
		if (orderId != null) {
			mSP.edit().putString(orderId, Base64.encode(content)).commit();
			// The listener is passed to order as well, so MMpay results come back through the same
			// MMCPayListener.
			mmpay.order(activity, orderId, appcode, mMMCPayListener);			
		} else {
			onOrderFailture(activity);
		}
	}
	
	/**
	 * Confirming repeats the request with the same content and callback, so another failure shows
	 * this dialog again; cancelling reports onPayCancel with all fields null.
	 */
	private void showRetryAddOrderDialog(final Activity activity, final String content, final OnOrderCallBack callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.oms_mmc_order_retry_message);
		builder.setPositiveButton(R.string.oms_mmc_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestOrderId(activity, content, callback);
			}
		});
		builder.setNegativeButton(R.string.oms_mmc_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPayCancel(null, null, null, null);
			}
		});
		builder.create().show();
	}
	
	/**
	 * 订单结果验签失败或解析不了时，在主线程告诉监听器支付没有开始
	 */
	private void onOrderFailture(Activity activity) {
		// Posted to the UI thread because callers such as the AliPay worker thread may not be on
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPayFailture(null, null, null, null, null);
			}
		});
	}
	
	/**
	 * Returns the order id from a signed result, or null when the signature check fails or any
	 * parse or decode step throws.
	 */
	private String getOrderIdFromResult(String result) {
		String orderid = null;
		try {
			JSONObject contentJson = new JSONObject(result);
			String ordercontent = contentJson.getString(KEY_CONTENT);
			String ordersign = contentJson.getString(KEY_SIGN);
			boolean verify = MMCKeyUtil.verify(ordercontent, ordersign);
			if (!verify) {
				L.e("verify is error:" + result);
			} else {
				String order = new String(Base64.decode(ordercontent), "UTF-8");
				if (L.Debug) {
					L.d("order:" + order);
				}
				JSONObject orderJson = new JSONObject(order);
				orderid = orderJson.getString(KEY_ORDERID);
			}
		} catch (Exception e) {
			L.e(e.getMessage(), e);
		}
		return orderid;
	}
	
	private String getAlipayOrderContentString(String productid, String serverid, String servicecontent, String alipay_productname, String alipay_productcontent) {
		JSONObject contentJson = getOrderContentJsonObject(
				"1", productid, serverid, servicecontent, channel, ALIPAY_FLAG, username, devicesn, countrycode);	
		try {
			contentJson.put("alipay_productname", alipay_productname);
			contentJson.put("alipay_productcontent", alipay_productcontent);
		} catch (JSONException e) {
			L.e(e.getMessage(), e);
		}
		return contentJson.toString();
	}
	
	/**
	 * Common order JSON with terminaltype "1" and the controller's channel, username, device id
	 * and country code.
	 */
	public String getOrderContentString(String productid, String serverid, String servicecontent, String pay_id) {
		JSONObject content = getOrderContentJsonObject(
				"1", productid, serverid, servicecontent, channel, pay_id, username, devicesn, countrycode);
		return content.toString();
	}
	
	/**
	 * Static so it can be used without a controller; a put failure is logged and the partly filled
	 * object is returned.
	 */
	public static JSONObject getOrderContentJsonObject(String terminaltype, String productid, String serverid, String servicecontent, 
			String channel, String pay_id, String username, String devicesn, String countrycode) {
		JSONObject contentJson = new JSONObject();
		try {
			contentJson.put("terminaltype", terminaltype);
			contentJson.put("productid", productid);
			contentJson.put("serverid", serverid);
			contentJson.put("channel", channel);
			contentJson.put("pay_id", pay_id);
			contentJson.put("username", username);
			contentJson.put("servicecontent", servicecontent);	
			contentJson.put("devicesn", devicesn);	
			contentJson.put("countrycode", countrycode);
			// The system field is a device description joined with '#', built by getSystemString.
			contentJson.put("system", getSystemString());
		} catch (Exception e) {
			L.e(e.getMessage(), e);
		}
		return contentJson;
	}
	
	/**
	 * Result has the form manufacturer#model#device#sdkInt#release, e.g. "Maker#Model1#dev#30#11".
	 */
	private static String getSystemString() {
		StringBuilder builder = new StringBuilder();
		builder.append(android.os.Build.MANUFACTURER).append("#"); 
		builder.append(android.os.Build.MODEL).append("#");
		builder.append(android.os.Build.DEVICE).append("#");
		builder.append(android.os.Build.VERSION.SDK_INT).append("#");
		builder.append(android.os.Build.VERSION.RELEASE); 
		return builder.toString();
	}
	
	/**
	 * Shows a progress dialog that cannot be dismissed by the user until the async request
	 * answers.
	 */
	private void requestOrderId(Activity activity, String content, final OnOrderCallBack callback) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.oms_mmc_order_request));
		dialog.setCancelable(false);
		dialog.show();
		
		mOrderAsync.asyncRequestOrderId(activity, content, new OrderAsync.OnDataCallBack<OrderAsync.BaseData>() {
			@Override
			public void onCallBack(OrderAsync.BaseData result) {
				// The dialog is dismissed before any branch so it never stays up, whether the
				// request succeeded or not.
				dialog.dismiss();
				String data = result.getContent();
				// On failure the content is taken as a message and shown as a toast, then replaced
				// with null so callers treat the result as empty.
				if (!result.isSuccess()) {
					if (activity != null && !activity.isFinishing()) {
						try {
							Toast.makeText(activity, data, Toast.LENGTH_LONG).show();		
						} catch (Exception e) {}
					}
					data = null;
				}
				if (callback != null) {
					// The status is forwarded even on failure, which lets the AliPay flow tell a
					// retryable status 0 from other outcomes.
					callback.callback(data, result.getStatus());
				}
			}
		});

	}
	
	/**
	 * Receives the server result (null on failure) and its status; also used as the hook type for
	 * order-id notifications.
	 */
	public interface OnOrderCallBack {
		void callback(String result, int status);
	}

	/**
	 * Reverses what the pay flows saved: reads the Base64 value under the order id and decodes it
	 * to the UTF-8 order JSON; returns null for an unknown id or a bad value.
	 */
	private String getServiceContentFromLocal(String orderid) {
		String serviceContent = mSP.getString(orderid, null);		
		if (Util.isEmpty(serviceContent)) {
			if (L.Debug) {
				L.d("没找到订单号:" + orderid);
			}
			return null;
		} else {
			try {
				serviceContent = new String(Base64.decode(serviceContent), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				serviceContent = null;
			}
		}
		return serviceContent;
	}
	
	/**
	 * Listeners that implement OnOrderResult2 get the order id as well; plain OnOrderResult
	 * listeners get the three-argument form.
	 */
	protected void onPaySuccessed(final String orderid, final String productid, final String serviceid, final ServiceContent serviceContent) {
	  if (mOnOrderResult != null) {
		  if (mOnOrderResult instanceof OnOrderResult2) {
			  OnOrderResult2 callback = (OnOrderResult2) mOnOrderResult;
			  callback.onPaySuccessed(orderid, productid, serviceid, serviceContent);
		  } else {
			  mOnOrderResult.onPaySuccessed(productid, serviceid, serviceContent);
		  }
	  }
	}
	
	
	/**
	 * The data argument is not passed on to either listener form.
	 */
	protected void onPayFailture(final String orderid, final String productid, final String serviceid, final ServiceContent serviceContent, String data) {
	  if (mOnOrderResult != null) {
	  	 if (mOnOrderResult instanceof OnOrderResult2) {
      	 OnOrderResult2 callback = (OnOrderResult2) mOnOrderResult;
		  	 callback.onPayFailture(orderid, productid, serviceid, serviceContent);
	     } else {
			    mOnOrderResult.onPayFailture(productid, serviceid, serviceContent);
		   }
  	}
  }
	
	/**
	 * Chosen the same way as success: the four-argument form for OnOrderResult2, otherwise the
	 * three-argument form.
	 */
	protected void onPayCancel(final String orderid, final String productid, final String serviceid, final ServiceContent serviceContent) {
	  if (mOnOrderResult != null) {
		  if (mOnOrderResult instanceof OnOrderResult2) {
			  OnOrderResult2 callback = (OnOrderResult2) mOnOrderResult;
			  callback.onPayCancel(orderid, productid, serviceid, serviceContent);
		  } else {
			  mOnOrderResult.onPayCancel(productid, serviceid, serviceContent);
		  }
	  }
	}
	
	/**
	 * Single listener shared by the payment objects; it maps their order-id-based results back to
	 * product data from mSP and reports them through the controller.
	 */
	private class MMCPayListener implements OnMMCPayListener {
		@Override
		public void onInitFinish(int status) {
			if (L.Debug) {
				L.d("init finish :" + status);
			}
			// Marks MMpay ready for later orders, then replays a parked MMpay order, if any, one
			// second later.
			isInitMMPay = true;
			
			// The flag check keeps an order parked for GM from being run by the MMpay init.
			if (tempRunable != null && tempRunable.isOrderFlag(MMPAY_FLAG)) {
				tempRunable.runDelayed(1000);
				tempRunable = null;
			}
		}

		@Override
		public void onQueryFinish(int status, HashMap object) {}

		/**
		 * Both branches forward the content as the order id, with null when absent.
		 */
		@Override
		public void onPayCancel(String content) {
			if (content == null) {
				MMCPayController.this.onPayCancel(null, null, null, null);
			} else {			
				MMCPayController.this.onPayCancel(content, null, null, null);
			}
		}

		@Override
		public void onPaySuccessed(String content) {
			if (L.Debug) {
				L.d("pay success :" + content);
			}
			
			// content is the order id the payment was started with; it is used to find the saved
			// order JSON.
			String serviceContent = MMCPayController.this.getServiceContentFromLocal(content);
			// When no saved order is found the success is only logged and no success callback
			// reaches the app; a JSON error below is likewise only printed.
			if (serviceContent == null) {
				L.e("serviceContent is null!");
				return;
			} else {
				try {
					JSONObject json = new JSONObject(serviceContent);
					String productid = json.getString("productid");
					String serverid = json.getString("serverid");
					String servicecontent = json.getString("servicecontent");
					// servicecontent is the Base64 text made by ServiceContent.getContentString,
					// so parseServiceContent turns it back into the object.
					MMCPayController.this.onPaySuccessed(content, productid, serverid, ServiceContent.parseServiceContent(servicecontent));		
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPayFailture(String content, String data) {
			String serviceContent = MMCPayController.this.getServiceContentFromLocal(content);
			// Unlike success, an unknown order still reports a failure, with all fields null.
			if (serviceContent == null) {
				if (L.Debug) {
					L.d("serviceContent is null!:" + data);
				}
				MMCPayController.this.onPayFailture(null, null, null, null, null);
			} else {
				try {
					JSONObject json = new JSONObject(serviceContent);
					String productid = json.getString("productid");
					String serverid = json.getString("serverid");
					String servicecontent = json.getString("servicecontent");
					MMCPayController.this.onPayFailture(content, productid, serverid, ServiceContent.parseServiceContent(servicecontent), data);		
				} catch (JSONException e) {
					L.e(e.getMessage() + ":" + data, e);
				}
			}
		}
		
		@Override
		public void onInitFinished() {}

		@Override
		public void onBeforeDownload() {}

		@Override
		public void onAfterDownload() {}

		@Override
		public void onBeforeApply() {}

		@Override
		public void onAfterApply() {}

		@Override
		public void onUnsubscribeFinish(int code) {
		}

		@Override
		public void onBillingFinish(int code, HashMap object) {
		}

		/**
		 * Marks GM ready and runs a parked GM order at once, on the thread delivering this
		 * callback.
		 */
		@Override
		public void onGMInitFinish() {
			isInitGMPay = true;
			
			if (tempRunable != null && tempRunable.isOrderFlag(GMPAY_FLAG)) {
				tempRunable.run();
				tempRunable = null;
			}
		}

		/**
		 * Reports the purchase data and signature to the server first, then treats the payload as
		 * the order id for the usual success lookup.
		 */
		@Override
		public void onPaySuccessed(String developerpayload, int responseCode, String content, String sign) {
			if (L.Debug) {
				L.d("google play call back:" + developerpayload);
			}
			mOrderAsync.asyncSendGooglePayResult(responseCode, content, sign);
			onPaySuccessed(developerpayload);
		}
	}
	
	/**
	 * A Runnable tagged with the pay flag it belongs to, so an init callback only replays orders
	 * of its own route.
	 */
	abstract class OrderRunable implements Runnable {
		String orderflag;
		public OrderRunable(String orderflag) {
			this.orderflag = orderflag;
		}
		public boolean isOrderFlag(String flag) {
			// A null tag never matches.
			return orderflag == null ? false : orderflag.equals(flag);
		}
		
		/**
		 * new Handler() binds to the calling thread's Looper, so this must run on a thread that
		 * has one; the run happens after time milliseconds.
		 */
		public void runDelayed(long time) {
			new Handler().postDelayed(this, time);
		}
	}
	
	/**
	 * Version and free text attached to an order; it travels to the server as Base64 JSON and is
	 * rebuilt from the saved order when a payment reports back.
	 */
	public static class ServiceContent implements Parcelable {
		int version;
		String content;
		
		public ServiceContent(int version, String content) {
			this.version = version;
			this.content = content;
		}
	
		public int getVersion() {
			return version;
		}
	
		public void setVersion(int version) {
			this.version = version;
		}
	
		public String getContent() {
			return content;
		}
	
		public void setContent(String content) {
			this.content = content;
		}
		
		/**
		 * Produces Base64 of {"version":v,"content":c}, the exact form parseServiceContent
		 * expects.
		 */
		String getContentString() {
			JSONObject json = new JSONObject();
			try {
				json.put("version", version);
				json.put("content", content);
			} catch (JSONException e) {
				L.w(e.getMessage(), e);
			}
			String result = json.toString();
			return Base64.encode(result);
		}
	
		@Override
		public int describeContents() {
			return 0;
		}
	
		/**
		 * Writes version then content; createFromParcel below must read them in that same order.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(version);
			dest.writeString(content);
		}
		
		public static final Parcelable.Creator<ServiceContent> CREATOR = new Parcelable.Creator<ServiceContent>() {
	
			@Override
			public ServiceContent createFromParcel(Parcel source) {
				int version = source.readInt();
				String content = source.readString();
				return new ServiceContent(version, content);
			}
	
			@Override
			public ServiceContent[] newArray(int size) {
				return null;
			}
	
		};
	
		/**
		 * Reverses getContentString; returns null if decoding, parsing or a missing version or
		 * content key throws.
		 */
		public static ServiceContent parseServiceContent(String base64ServiceContent) {
			ServiceContent content = null;
			try {
				String contentResult = new String(Base64.decode(base64ServiceContent), "UTF-8");
				JSONObject json = new JSONObject(contentResult);
				int version = json.getInt("version");
				String content1 = json.getString("content");
				content = new ServiceContent(version, content1);
			} catch (Exception e) {
				L.e(e.getMessage(), e);
			}
			return content;
		}
	}
	
	/**
	 * Implements both listener forms with empty bodies, so a subclass overrides only what it needs
	 * and, being an OnOrderResult2, receives the order id variants.
	 */
	public static class OnOrderSimpleResult implements OnOrderResult2 {
		@Override
		public void onPaySuccessed(String productid, String serverid, ServiceContent serviceContent) {}

		@Override
		public void onPayFailture(String productid, String serverid, ServiceContent serviceContent) {}

		@Override
		public void onPayCancel(String productid, String serverid, ServiceContent serviceContent) {}

		@Override
		public void onPaySuccessed(String orderid, String productid, String serverid, ServiceContent serviceContent) {}

		@Override
		public void onPayFailture(String orderid, String productid, String serverid, ServiceContent serviceContent) {}

		@Override
		public void onPayCancel(String orderid, String productid, String serverid, ServiceContent serviceContent) {}
	}
	
	/**
	 * Listener form without the order id; used when the given listener does not also implement
	 * OnOrderResult2.
	 */
	public interface OnOrderResult {
		void onPaySuccessed(String productid, String serverid, ServiceContent serviceContent);
		void onPayFailture(String productid, String serverid, ServiceContent serviceContent);
		void onPayCancel(String productid, String serverid, ServiceContent serviceContent);
	}
	
	/**
	 * Package-private, so code outside this package gets the order id variants by extending
	 * OnOrderSimpleResult.
	 */
	interface OnOrderResult2 extends OnOrderResult {
		void onPaySuccessed(String orderid, String productid, String serverid, ServiceContent serviceContent);
		void onPayFailture(String orderid, String productid, String serverid, ServiceContent serviceContent);
		void onPayCancel(String orderid, String productid, String serverid, ServiceContent serviceContent);
	}
}
