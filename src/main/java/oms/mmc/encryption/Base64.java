/*
 * A thin layer over android.util.Base64. Strings are encoded as UTF-8, output has no line breaks,
 * and malformed input becomes a checked IOException.
 */
package oms.mmc.encryption;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base64编码（标准字母表，不换行）
 */
public class Base64 {

	/** 字符串按UTF-8编码后转Base64 */
	public static String encode(String str) {
		try {
			return encode(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the default charset is
			// not expected to run.
			return encode(str.getBytes());
		}
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** 不是Base64文本时抛出IOException */
	public static byte[] decode(String str) throws IOException {
		try {
			return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Wraps the decoder's unchecked error so callers must handle bad input explicitly.
			throw new IOException(e);
		}
	}
}
