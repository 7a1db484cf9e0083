/*
 * Pairs a billing response code with a message. Success means exactly code 0, so every
 * helper-defined negative code and every other service code is a failure.
 */
package oms.mmc.pay.gmpay;

/**
 * Google内购操作的结果：返回码和说明
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null message becomes empty, so toString never prints "null".
		mMessage = message == null ? "" : message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
