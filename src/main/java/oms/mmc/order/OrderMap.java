package oms.mmc.order;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 一条订单：所属用户的指纹、所属应用，以及调用者放入的键值（购买的项目、时间等）。
 * 由 OrderProvider 保存。
 */
public class OrderMap {

	private String mFingerPrint;
	private String mAppId;
	private final HashMap<String, Object> mData = new HashMap<String, Object>();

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

	public void putBoolean(String key, boolean value) {
		mData.put(key, value);
	}

	public void putInt(String key, int value) {
		mData.put(key, value);
	}

	public void putLong(String key, long value) {
		mData.put(key, value);
	}

	/** 没有该键时返回 false */
	public boolean getBoolean(String key) {
		Object value = mData.get(key);
		return value instanceof Boolean && (Boolean) value;
	}

	/** 没有该键时返回 0 */
	public int getInt(String key) {
		Object value = mData.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/** 没有该键时返回 0 */
	public long getLong(String key) {
		Object value = mData.get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0L;
	}

	/** 全部键值，OrderProvider 保存用 */
	String toJson() {
		return new JSONObject(mData).toString();
	}

	/** 由保存的各列还原 */
	static OrderMap fromJson(String fingerPrint, String appId, String json) throws JSONException {
		OrderMap order = newInstance(fingerPrint, appId);
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			order.mData.put(key, object.get(key));
		}
		return order;
	}
}
