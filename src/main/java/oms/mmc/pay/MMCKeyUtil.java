/*
 * Checks signatures from the order server with an RSA public key, and holds a reader for strings
 * kept as int arrays.
 */
package oms.mmc.pay;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import oms.mmc.encryption.Base64;
import oms.mmc.util.L;
import oms.mmc.util.Util;

/**
 * 订单服务器签名的校验，以及隐藏字符串的读取
 */
public class MMCKeyUtil {

	/**
	 * 订单服务器的RSA公钥(Base64)。公司的公钥不在源码里，这里留空：
	 * 没有公钥时任何签名都校验不通过。
	 */
	private static final String ORDER_SERVER_PUBLIC_KEY = "";

	/**
	 * SHA-1 digest with RSA, which must match the algorithm the server signs with.
	 */
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * 校验订单服务器返回的内容和签名
	 *
	 * @param content 服务器返回的content(Base64)
	 * @param sign    服务器对content的签名(Base64)
	 * @return 签名正确返回true；没有公钥、内容或签名为空、校验出错都返回false
	 */
	public static boolean verify(String content, String sign) {
		if (Util.isEmpty(ORDER_SERVER_PUBLIC_KEY) || Util.isEmpty(content) || Util.isEmpty(sign)) {
			return false;
		}
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// The key is Base64 text of an X.509 SubjectPublicKeyInfo and is decoded on every
			// call.
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(ORDER_SERVER_PUBLIC_KEY)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(pubKey);
			// The signature covers the UTF-8 bytes of content exactly as received, still as Base64
			// text, while sign itself is Base64-decoded.
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign));
		} catch (Exception e) {
			// Any failure, from a bad key to bad Base64, is logged and ends in false.
			L.w(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 读取以数组形式隐藏的字符串(如微信支付的key和地址)。
	 * 这份源码不带解码：总是返回空字符串，调用者因此走“没有配置”的流程。
	 */
	public static String getDatasString(int[] datas) {
		return "";
	}
}
