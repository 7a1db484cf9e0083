/*
 * Hashes a string's UTF-8 bytes with MD5 and reuses CertificateVerify.toHex to turn the 16-byte
 * digest into text.
 */
package oms.mmc.encryption;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * @return 字符串（UTF-8）的MD5，32位大写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return CertificateVerify.toHex(md.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are both required on every Java platform, so these checked failures
			// become unchecked errors.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
