/*
 * Pairs a user fingerprint and an app id with the key-values inherited from ValueMap; within this
 * class only newInstance assigns the two fields.
 */
package oms.mmc.order;

import oms.mmc.user.ValueMap;

/**
 * 一条订单：所属用户的指纹、所属应用，以及调用者放入的键值（购买的项目、时间等）。
 * 由 OrderProvider 保存。
 */
public class OrderMap extends ValueMap {

	private String mFingerPrint;
	private String mAppId;

	public static OrderMap newInstance(String fingerPrint, String appId) {
		OrderMap order = new OrderMap();
		order.mFingerPrint = fingerPrint;
		order.mAppId = appId;
		return order;
	}

	public String getFingerPrint() {
		return mFingerPrint;
	}

	String getAppId() {
		return mAppId;
	}
}
