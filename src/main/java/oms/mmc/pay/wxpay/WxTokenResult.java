/*
 * Parses a WeChat token reply into a result object. A reply with access_token yields the token,
 * expires_in and SUCCESS. Any other parsable reply yields errcode, errmsg and ERR_JSON, as do
 * empty input and parse errors. getResult never sets ERR_OK or ERR_HTTP, and a new object starts
 * as ERR_OTHER.
 */
package oms.mmc.pay.wxpay;

import android.util.Log;

import org.json.JSONObject;

public class WxTokenResult {

	private static final String TAG = "WXPAY-->WxTokenResult";

	public enum StateRetCode{
		
		SUCCESS,ERR_OK,ERR_HTTP,ERR_JSON,ERR_OTHER
	}
	
	public StateRetCode state = StateRetCode.ERR_OTHER;
	private String accessToken;

	private String errMsg;

	private int expiresIn;

	private int errCode;

	public StateRetCode getState() {
		return state;
	}

	public void setState(StateRetCode state) {
		this.state = state;
	}

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public int getExpiresIn() {
		return expiresIn;
	}
	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}
	public int getErrCode() {
		return errCode;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public static WxTokenResult getResult(String content) {
		WxTokenResult result = new WxTokenResult();
		if (content != null && content.length() > 0) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("access_token")) {
					result.accessToken = json.getString("access_token");
					// If expires_in is missing, the exception leaves accessToken filled in while
					// state ends up ERR_JSON.
					result.expiresIn = json.getInt("expires_in");
					result.state = StateRetCode.SUCCESS;
				} else {

					result.errCode = json.getInt("errcode");
					result.errMsg = json.getString("errmsg");
					// ERR_JSON also marks an error reply that parsed correctly, so errCode, which
					// stays 0 after a parse failure, is what tells the two apart.
					result.state = StateRetCode.ERR_JSON;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				result.state = StateRetCode.ERR_JSON;
			}
		} else {
			Log.e(TAG, "parseFrom fail, content is null");
			result.state = StateRetCode.ERR_JSON;
		}
		return result;
	}
}
