/*
 * Parses JSON text leniently: null or malformed input yields an empty object, and malformed input
 * also logs a warning.
 */
package oms.mmc.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具
 */
public class JsonUtils {

	/**
	 * 把字符串解析为JSONObject，无法解析时返回空的JSONObject
	 */
	public static JSONObject toJson(String data) {
		if (data != null) {
			try {
				return new JSONObject(data);
			} catch (JSONException e) {
				L.w(e.getMessage(), e);
			}
		}
		return new JSONObject();
	}
}
