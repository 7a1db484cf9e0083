/*
 * Sends WeChat payment requests and checks orders with a server, reporting outcomes to an
 * OnPayLinstener. buyAndPay parses a prepay JSON reply into a PayReq and hands it to IWXAPI; this
 * class never receives the payment response itself. checkOrder posts the order to a check URL.
 * BaseAjaxCallBack turns the HTTP reply into BaseData through getBaseData and passes it to
 * onCheckOrder, which reports on the stored mCheckOrderId and closes the progress dialog.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;

import oms.mmc.R;
import oms.mmc.encryption.Base64;
import oms.mmc.http.AjaxCallBack;
import oms.mmc.http.AjaxParams;
import oms.mmc.http.FinalHttp;
import oms.mmc.pay.MMCKeyUtil;
import oms.mmc.pay.OnPayLinstener;
import oms.mmc.pay.OrderAsync;
import oms.mmc.pay.OrderAsync.BaseData;
import oms.mmc.pay.OrderAsync.OnDataCallBack;
import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {

	static final String ORDER_ID = "ordersn";
	static final String APP_KEY = "appkey";
	static final String PRODUCT_ID = "product_id";
	static final String SERVICE_ID = "service_id";

	static final String ERROR_MESSAGE_EMPTY = "Empty Error!";

	private static final String TAG = "WXpay";

	private Activity mActivity;
	private String mAppID;
	private String mPartnerID;
	private IWXAPI mIwxapi;

	private OnPayLinstener mOnPayLinstener;

	private ProgressDialog mProgressDialog;
	/**
	 * The id of the order being checked, set by checkOrder and read by onCheckOrder when the reply
	 * arrives.
	 */
	private String mCheckOrderId;

	public WXPay(Activity context, String appId, String partnerID, OnPayLinstener onPayLinstener) {
		mActivity = context;

		mAppID = appId;
		mPartnerID = partnerID;

		mOnPayLinstener = onPayLinstener;
		mIwxapi = WXPayHelper.getWxApi(mActivity, appId);
	}

	/**
	 * The app id comes from WxUtil, so mAppID and mPartnerID stay null with this constructor.
	 */
	public WXPay(Activity activity, OnPayLinstener onPayLinstener) {
		mActivity = activity;
		mOnPayLinstener = onPayLinstener;
		mIwxapi = WXPayHelper.getWxApi(mActivity, WxUtil.getWXAppId(mActivity));
	}

	public boolean isSupportAPI() {
		// minimum WeChat API level that supports payment
		return mIwxapi.getWXAppSupportAPI() >= 570425345;
	}




	/**
	 * If WeChat is too old, only a toast is shown and the listener hears nothing. A missing key,
	 * bad JSON or a nonzero retcode reports failure for orderId. For example,
	 * {"retcode":1,"retmsg":"x"} yields onPayFailture(orderId, "1"), while the same reply without
	 * retmsg throws and yields onPayFailture(orderId, null).
	 */
	public void buyAndPay(Activity activity, String orderId, final String order) {
		if (!isSupportAPI()) {
			Toast.makeText(mActivity, mActivity.getString(R.string.oms_mmc_order_wx_support_not), Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject json = new JSONObject(order);
				if (null != json && json.getInt("retcode") == 0) {
					PayReq req = new PayReq();
					// The app and partner ids come from WxUtil, and only the remaining fields are
					// copied from the reply.
					req.appId = WxUtil.getWXAppId(mActivity);
					req.partnerId = WxUtil.getWXPartnerId(mActivity);
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					req.extData = "app data";

					Toast.makeText(activity, activity.getString(R.string.oms_mmc_order_send), Toast.LENGTH_LONG).show();
					mIwxapi.sendReq(req);
				} else {
					Log.d("WXpay", "返回错误" + json.getString("retmsg"));
					onPayFailture(orderId, json.getString("retcode"));
				}
			} catch (Exception e) {
				Log.d("WXpay", "json error");
				e.printStackTrace();
				onPayFailture(orderId, null);
			}

		}
	}

	


	/**
	 * dismiss can throw if the window is gone, so exceptions are only logged. Clearing the field
	 * makes a second call do nothing.
	 */
	private void closeProgress() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
	}

	/**
	 * Replaces any previous reference, so only the latest dialog can be closed by closeProgress.
	 */
	private void showProgress(String title, String content) {
		mProgressDialog = ProgressDialog.show(mActivity, title, content);
	}

	public void onInitFinished() {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onInitFinished();
		}
	}

	public void onPayCancel(String developerpayload) {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onPayCancel(developerpayload);
		}
	}

	public void onPaySuccessed(String developerpayload) {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onPaySuccessed(developerpayload);
		}
	}

	public void onPayFailture(String developerpayload, String code) {
		if (mOnPayLinstener != null) {
			mOnPayLinstener.onPayFailture(developerpayload, code);
		}
	}


	/**
	 * Sends appkey, ordersn, product_id and service_id. The dialog opened here is closed in both
	 * branches of onCheckOrder. A network error reaches that callback as status 0, so it takes the
	 * failure path.
	 */
	public void checkOrder(String orderId, String product_id, String service_id) {
		showProgress(mActivity.getString(R.string.oms_mmc_tips), mActivity.getString(R.string.oms_mmc_order_check));
		mCheckOrderId = orderId;
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put(APP_KEY, getAppKey());
		params.put(ORDER_ID, orderId);
		params.put(PRODUCT_ID, product_id);
		params.put(SERVICE_ID, service_id);
		http.post(getCheckOrderUrl(), params, new BaseAjaxCallBack(onCheckOrder));
	}

	/**
	 * Same request building as buyAndPay, but driven by a BaseData reply whose status must be 1.
	 * Failures carry a null payload because no order id is known here; a bad status is reported as
	 * its number in text form.
	 */
	OnDataCallBack<BaseData> onPrePayCallBack = new OnDataCallBack<BaseData>() {
		@Override
		public void onCallBack(BaseData result) {
			if (result.getStatus() == 1) {
				String content = result.getContent();
				Log.d(TAG, content);

				JSONObject json = null;
				try {
					json = new JSONObject(content);
					if (null != json && json.getInt("retcode") == 0) {
						PayReq req = new PayReq();
						req.appId = WxUtil.getWXAppId(mActivity);
						req.partnerId = WxUtil.getWXPartnerId(mActivity);
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						req.extData = "app data";
						Toast.makeText(mActivity, "正常调起支付", Toast.LENGTH_SHORT).show();
						mIwxapi.sendReq(req);
					} else {
						Log.d("WXpay", "返回错误" + json.getString("retmsg"));
						onPayFailture(null, json.getString("retcode"));
					}
				} catch (Exception e) {
					Log.d("WXpay", "json error");
					e.printStackTrace();
					onPayFailture(null, null);
				}
			} else {
				Log.d(TAG, "获取预支付订单失败");
				onPayFailture(null, String.valueOf(result.getStatus()));
			}
		}
	};

	OnDataCallBack<BaseData> onCheckOrder = new OnDataCallBack<BaseData>() {
		@Override
		public void onCallBack(BaseData result) {
			// Status 1 alone means the order checked out, and the content is only logged.
			if (result.getStatus() == 1) {
				String content = result.getContent();
				onPaySuccessed(mCheckOrderId);
				Log.d(TAG, "content:" + content);
				Toast.makeText(mActivity, R.string.oms_mmc_order_check_success, Toast.LENGTH_SHORT).show();
				closeProgress();
			} else {
				onPayFailture(mCheckOrderId, String.valueOf(result.getStatus()));
				Toast.makeText(mActivity, R.string.oms_mmc_alipay_check_sign_failed, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "支付失败   result:" + result.getContent());
				closeProgress();
			}
		}
	};

	/**
	 * onSuccess or onFailure fills temp, and onFinished hands it to the callback, so delivery
	 * depends on onFinished running after one of them.
	 */
	private static class BaseAjaxCallBack extends AjaxCallBack<String> {

		OrderAsync.OnDataCallBack<BaseData> callback;
		BaseData temp = null;

		public BaseAjaxCallBack(OnDataCallBack<BaseData> callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			if (L.Debug) { 
				L.d("错误：" + strMsg, t);
			}

			// A failure becomes status 0 with the HTTP error message as content.
			temp = new BaseData();
			temp.setStatus(0);
			temp.setContent(strMsg);

		}

		@Override
		public void onFinished() {
			if (callback != null) {
				callback.onCallBack(temp);
			}
		}

		@Override
		public void onSuccess(String t) {
			if (L.Debug) {
				L.d("数据：" + t);
			}
			temp = getBaseData(t);
		}
	}

	/**
	 * An empty string gives status 0 with ERROR_MESSAGE_EMPTY. Text that is not JSON, or that
	 * lacks "status" or "content", gives status 0 with the raw text as content.
	 * {"status":1,"content":"ok"} gives status 1, content "ok".
	 */
	private static BaseData getBaseData(String jsonStr) {
		BaseData data = null;
		if (Util.isEmpty(jsonStr)) {
			data = new BaseData();
			data.setStatus(0);
			data.setContent(ERROR_MESSAGE_EMPTY);
			return data;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			data = new BaseData();
			data.setStatus(json.getInt("status"));
			data.setContent(json.getString("content"));
		} catch (JSONException e) {
			L.w(e.getMessage(), e);
			data = new BaseData();
			data.setStatus(0);
			data.setContent(jsonStr);
		}
		return data;
	}

	/**
	 * The key is rebuilt by MMCKeyUtil from this int table.
	 */
	private String getAppKey() {
		return MMCKeyUtil.getDatasString(new int[] { 89, 79, 85, 82, 95, 65, 80, 80, 95, 75, 69, 89 });
	}

	private String getCheckOrderUrl() {
		return getUrl(new int[] { 97, 72, 82, 48, 99, 68, 111, 118, 76, 50, 70, 119, 99, 72, 66, 104, 101, 83, 53, 115, 97, 87, 53, 110, 97, 71, 108, 48, 76, 109, 78, 118, 98, 83, 57,
				104, 99, 71, 107, 118, 86, 50, 86, 112, 101, 71, 108, 117, 88, 50, 78, 111, 90, 87, 78, 114, 84, 51, 74, 107, 90, 88, 73, 61 });
	}

	/**
	 * The text from MMCKeyUtil is Base64-decoded into a string using the platform charset, and
	 * null is returned if decoding throws.
	 */
	private String getUrl(int[] datas) {
		String urlbase64 = MMCKeyUtil.getDatasString(datas);
		String s = null;
		try {
			s = new String(Base64.decode(urlbase64));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
}
