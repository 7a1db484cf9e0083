package oms.mmc.pay.alipay;

import java.io.IOException;

import oms.mmc.encryption.Base64;

/**
 * 支付宝的key和合作者ID
 */
public class PartnerConfig {
	
	/**
	 * 合作者身份ID
	 */
	public static final String PARTNER = "YOUR_PARTNER_ID";

	/**
	 * 收款支付宝账号
	 */
	public static final String SELLER = "YOUR_SELLER_ID";

	/**
	 * 商户（RSA）私钥
	 */
	private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	/**
	 * Re-encodes the key by decoding it with Base64 and encoding the bytes again.
	 * An IOException from decoding is swallowed, so callers get null and must check for it.
	 */
	public static final String getRsaPrivate(){
		String afterRsaPrivate = null;
		try {
			byte[] asBytes = Base64.decode(RSA_PRIVATE);
			afterRsaPrivate = Base64.encode(asBytes);
		} catch (IOException e) {
		}
		
		return afterRsaPrivate;
	}
	
	// 支付宝安全支付服务公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCUykBnoCqKl4nYHnfLgpackyjnPx3ar0pIl4I1 KSdWH1qpw/hqRXecqOtNHlL30r0cU7ZolF0QbkblpFnomr11EwS8CAy8vB2o0/C3N8ywX6Oo9B+8 ogYyYmeOp+B8ubfc/pmAomFvp03RV+EZ2f7KQxECKLIh5M+LTYZPqbpeiQIDAQAB";
	
	/**
	 * 支付宝插件的文件名
	 */
	public static final String ALIPAY_PLUGIN_NAME = "alipay_msp.apk";
}
