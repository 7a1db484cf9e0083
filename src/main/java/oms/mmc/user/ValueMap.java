/*
 * Keeps arbitrary values in one HashMap under string keys and round-trips the whole map through a
 * JSON string. The typed getters convert or fall back instead of failing. They check the runtime
 * type because a value read back from JSON may differ from what was put, such as a long that
 * parses back as an Integer.
 */
package oms.mmc.user;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * PersonMap和OrderMap共用的键值表：调用者放入的任意键值，以JSON形式保存。
 */
public class ValueMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, Object> mData = new HashMap<String, Object>();

	public void putString(String key, String value) {
		mData.put(key, value);
	}

	public void putInt(String key, int value) {
		mData.put(key, value);
	}

	public void putLong(String key, long value) {
		mData.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		mData.put(key, value);
	}

	/** 没有该键时返回 null */
	public String getString(String key) {
		Object value = mData.get(key);
		// Any non-null value is returned as its toString, so an int 5 reads back as the text 5.
		return value == null ? null : value.toString();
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

	/** 没有该键时返回 false */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = mData.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/** 全部键值，保存用 */
	public String toJson() {
		return new JSONObject(mData).toString();
	}

	/** 放入toJson保存的键值 */
	public void putJson(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			// JSON nulls are skipped, so a key stored as null is absent afterwards, and existing
			// keys not in the JSON are kept.
			if (value != JSONObject.NULL) {
				mData.put(key, value);
			}
		}
	}
}
