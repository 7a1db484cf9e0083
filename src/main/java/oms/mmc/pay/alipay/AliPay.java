/*
 * Runs an Alipay order string through AlipayApp.pay on a worker thread and reports the outcome to
 * the listener on the main thread. The order comes from one of two places. Either a server has
 * already signed it, or getSignedOrderInfo builds it here from the PartnerConfig fields and signs
 * it with the merchant RSA key. The offline variant stores the order content through
 * MMCPayController.setOfflineData, but only when the result is RESULT_PAID. Each callback carries
 * the order id or action id the caller passed in.
 */
package oms.mmc.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.eg.android.AlipayGphone.AlipayApp;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

import oms.mmc.encryption.Base64;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OnPayLinstener;
import oms.mmc.util.L;
import oms.mmc.util.Util;

/**
 * 支付宝支付：把订单交给支付宝付款，结果在主线程回调{@link OnPayLinstener}，
 * 回调里带的是订单号(或下单时的action code)。
 */
public class AliPay {

	private static final String TAG = "AliPay";

	private Activity mActivity;
	private OnPayLinstener mOnPayLinstener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread even though
	 * AlipayApp.pay runs on a worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AliPay(Activity activity, OnPayLinstener listener) {
		mActivity = activity;
		mOnPayLinstener = listener;
	}

	/**
	 * 支付订单服务器生成并签名好的订单
	 *
	 * @param orderId   订单号
	 * @param orderInfo 服务器返回的支付宝订单串
	 */
	public void buyAndPay(Activity activity, String orderId, String orderInfo) {
		pay(orderId, orderInfo, null, activity);
	}

	/**
	 * 在本地生成订单并支付
	 *
	 * @param actionId    订单标识，回调时带回
	 * @param shopName    商品名称
	 * @param shopContent 商品描述
	 * @param price       价格(元)
	 */
	public void buyAndPay(Activity activity, String actionId, String shopName, String shopContent, float price) {
		// The action id serves as out_trade_no in the signed string and is also the id handed back
		// in every callback.
		pay(actionId, getSignedOrderInfo(actionId, shopName, shopContent, price), null, activity);
	}

	/**
	 * 在本地生成订单并支付(使用构造时的Activity)
	 */
	public void buyAndPay(String actionId, String shopName, String shopContent, float price) {
		buyAndPay(mActivity, actionId, shopName, shopContent, price);
	}

	/**
	 * 没有订单服务器时的离线支付：本地生成订单，付款成功后把订单内容放进离线订单，
	 * 由SaveOrderService之后上传到订单服务器
	 *
	 * @param orderId 本地生成的订单号
	 * @param content 要保存到服务器的订单内容
	 */
	public void buyAndPayOffline(Activity activity, String shopName, String shopContent, float price, String orderId, String content) {
		pay(orderId, getSignedOrderInfo(orderId, shopName, shopContent, price), content, activity);
	}

	private void pay(final String orderId, final String orderInfo, final String offlineContent, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				// AlipayApp.pay returns the result directly, so it runs on its own thread rather
				// than the caller's.
				final int result = AlipayApp.pay(orderInfo);
				L.d(TAG, "pay result=" + result + ", orderId=" + orderId);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(activity, result, orderId, offlineContent);
					}
				});
			}
		}.start();
	}

	/**
	 * Result mapping: RESULT_PAID first stores the offline content if there is any, then reports
	 * success. RESULT_CANCELLED reports a cancel. Any other code goes to onPayFailture as its
	 * decimal string.
	 */
	private void onPayResult(Activity activity, int result, String orderId, String offlineContent) {
		if (result == AlipayApp.RESULT_PAID) {
			// Offline content is null for the plain buyAndPay variants; only buyAndPayOffline
			// passes it.
			if (offlineContent != null) {
				MMCPayController.setOfflineData(activity, orderId, offlineContent);
			}
			if (mOnPayLinstener != null) {
				mOnPayLinstener.onPaySuccessed(orderId);
			}
		} else if (result == AlipayApp.RESULT_CANCELLED) {
			if (mOnPayLinstener != null) {
				mOnPayLinstener.onPayCancel(orderId);
			}
		} else {
			if (mOnPayLinstener != null) {
				mOnPayLinstener.onPayFailture(orderId, String.valueOf(result));
			}
		}
	}

	/**
	 * 本地生成支付宝订单串并用商户私钥签名；没有可用的私钥时订单不带签名
	 */
	private String getSignedOrderInfo(String orderId, String shopName, String shopContent, float price) {
		StringBuilder builder = new StringBuilder();
		builder.append("partner=\"").append(PartnerConfig.PARTNER).append("\"");
		builder.append("&seller=\"").append(PartnerConfig.SELLER).append("\"");
		builder.append("&out_trade_no=\"").append(orderId).append("\"");
		builder.append("&subject=\"").append(shopName).append("\"");
		builder.append("&body=\"").append(shopContent).append("\"");
		// Locale.US keeps a dot as the decimal separator with two decimals. For example, 9.9f
		// becomes "9.90", whereas a default locale such as German would give "9,90".
		builder.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", price)).append("\"");
		String info = builder.toString();
		String sign = sign(info, PartnerConfig.getRsaPrivate());
		// sign returns null in two cases: no key is configured, or signing throws. Either way the
		// order goes out unsigned.
		if (Util.isEmpty(sign)) {
			L.w(TAG, "order not signed: no merchant key");
			return info;
		}
		try {
			// The Base64 signature can contain +, / and =, so it is percent-encoded before being
			// quoted into the order string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		// The result ends with &sign="…"&sign_type="RSA" after the quoted partner, seller, trade
		// number, subject, body and fee fields.
		return info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}

	private static String sign(String content, String privateKey) {
		if (Util.isEmpty(privateKey)) {
			return null;
		}
		try {
			// The key must be Base64 of a PKCS#8 DER private key. Any decoding, key or signing
			// error is logged and yields null.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		return null;
	}
}
