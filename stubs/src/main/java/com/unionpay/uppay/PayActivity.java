/*
 * Stand-in for UnionPay's payment screen (com.unionpay.uppay.PayActivity). It shows nothing and
 * finishes at once with the answer com.unionpay.UPPayAssistEx gives: "cancel" (unpaid), or "fail"
 * without a transaction number. Needs a manifest entry.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra(UPPayAssistEx.EXTRA_TN);
		Intent data = new Intent();
		data.putExtra(UPPayAssistEx.EXTRA_PAY_RESULT, UPPayAssistEx.takeResult(tn));
		setResult(RESULT_OK, data);
		finish();
	}
}
