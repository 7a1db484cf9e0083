/*
 * Collects form fields in insertion order and encodes them as one URL-encoded body string for
 * FinalHttp.post.
 */
package oms.mmc.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按放入顺序编码为application/x-www-form-urlencoded
 */
public class AjaxParams {

	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	/** 值为null的参数不放入 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			// Putting a key that is already present replaces its value but keeps its first
			// position, as LinkedHashMap does.
			mParams.put(key, value);
		}
	}

	String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: put("a", "x y") and then put("b", "&") yield a=x+y&b=%26.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
