/*
 * Starts a UnionPay payment through UPPayAssistEx and later turns the result intent's "pay_result"
 * string into a call on an OnPayLinstener. buyAndPay stores the order id in a static field before
 * launching the SDK's PayActivity. onActivityResult takes the returned intent and reports success,
 * failure or cancel for that stored id.
 */
package oms.mmc.pay.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import oms.mmc.pay.OnPayLinstener;
import oms.mmc.util.L;

public class Unionpay {

	/**
	 * Static, so every instance shares it; it holds the order id from the most recent buyAndPay.
	 */
	private static String mResult;
	private Activity activity;

	private OnPayLinstener mUnionPayListener;
	
	public Unionpay(Activity activity, OnPayLinstener mUnionPayListener) {
		this.activity = activity;
		this.mUnionPayListener = mUnionPayListener;
	}

	public void buyAndPay(Activity activity, String tn, String serverMode, String orderId) {
		mResult = orderId;
		L.i("unionpay", "buyAndPay orderId:" + orderId);
		
		
		L.i("unionpay", "CanonicalName:" + getClass().getCanonicalName());
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, serverMode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		String str = data == null ? null : data.getStringExtra("pay_result");
		L.i("unionpay", "result:" + mResult + " str:" + str);
		
		L.i("unionpay", "Result CanonicalName:" + getClass().getCanonicalName());
		
		// Nothing is reported when no order was started or the intent carries no result. Any word
		// other than the three below is ignored, and the match ignores case, so "SUCCESS" also
		// counts as success.
		if (mResult != null && str != null) {
			if (str.equalsIgnoreCase("success")) {
				onPaySuccessed(mResult);
			} else if (str.equalsIgnoreCase("fail")) {
				onPayFailture(mResult, null);
			} else if (str.equalsIgnoreCase("cancel")) {
				onPayCancel(mResult);
			}
		}
	}

	protected void onPayCancel(String developerpayload) {
		if (mUnionPayListener != null) {
			mUnionPayListener.onPayCancel(developerpayload);
		}
	}

	protected void onPaySuccessed(String developerpayload) {
		if (mUnionPayListener != null) {
			mUnionPayListener.onPaySuccessed(developerpayload);
		}
	}

	protected void onPayFailture(String developerpayload, String code) {
		if (mUnionPayListener != null) {
			mUnionPayListener.onPayFailture(developerpayload, code);
		}
	}
}
