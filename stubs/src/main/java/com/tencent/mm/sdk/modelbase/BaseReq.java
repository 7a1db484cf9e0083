/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	/** the kind of request, e.g. 5 for a payment */
	public abstract int getType();
}
