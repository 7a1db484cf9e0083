/*
 * Callback with one method per payment outcome; only success carries the server id.
 */
package oms.mmc.versionhelper;

/**
 * BasePayVersionManager的支付结果
 */
public interface VersionPayListener {

	void onPaySuccess(String serverId);

	void onPayFailture();

	void onPayCancel();
}
