/*
 * Computes SHA-1 fingerprints of signing certificates and compares them. getPackageFingprint looks
 * up an installed package's first signature, and verify compares another signature with this app's
 * own, ignoring case. asyncVerify only logs the app's own fingerprint on a new thread. The hex
 * helper is also used by MD5.
 */
package oms.mmc.encryption;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oms.mmc.util.L;
import oms.mmc.util.PackageUtil;

/**
 * 签名证书校验
 */
public class CertificateVerify {

	/**
	 * @return 应用签名证书的SHA-1（大写十六进制，无分隔符）；没有安装或没有签名时为null
	 */
	public static String getPackageFingprint(Context context, String packageName) {
		PackageInfo info = PackageUtil.getPackageInfo(context, packageName);
		// A missing package, or an empty or absent signature array, gives null instead of
		// throwing.
		if (info == null || info.signatures == null || info.signatures.length == 0) {
			return null;
		}
		// Only the first certificate is hashed, so a package with several signatures is judged by
		// that one alone.
		return getFingprint(info.signatures[0]);
	}

	/**
	 * 插件等的签名证书是否与本应用的签名证书相同
	 */
	public static boolean verify(Context context, Signature signature) {
		if (signature == null) {
			return false;
		}
		String own = getPackageFingprint(context, context.getPackageName());
		// If the app's own fingerprint cannot be read, the result is false rather than a match.
		return own != null && own.equalsIgnoreCase(getFingprint(signature));
	}

	/**
	 * 在后台线程取本应用的签名证书，取不到（未签名）时记警告日志
	 */
	public static void asyncVerify(Context context) {
		// Using the application context keeps the background thread from holding on to an
		// Activity.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String fingprint = getPackageFingprint(appContext, appContext.getPackageName());
				if (fingprint == null) {
					L.w("应用签名证书校验失败：没有签名证书");
				} else {
					L.i("签名证书SHA-1:" + fingprint);
				}
			}
		}).start();
	}

	static String getFingprint(Signature signature) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return toHex(md.digest(signature.toByteArray()));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide SHA-1, so this case is turned into an unchecked error.
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes its high nibble, then its low nibble. For byte 0xA3 (value -93),
			// (b >> 4) & 0xF is 10, giving 'A', and b & 0xF is 3, giving '3'. The mask discards
			// the sign bits of negative bytes.
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
