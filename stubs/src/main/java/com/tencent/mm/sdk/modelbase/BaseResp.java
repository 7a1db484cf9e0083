/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** 0 done, -1 failed, -2 cancelled by the user */
	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** the kind of request answered, e.g. 5 for a payment */
	public abstract int getType();
}
