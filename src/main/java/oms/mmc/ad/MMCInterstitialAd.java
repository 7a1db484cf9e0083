/*
 * Builds a company interstitial for one slot and app id, but no ad is ever displayed. goLoadAd
 * asks AdsHelper whether this activity may show one now and only then calls loadAd.
 */
package oms.mmc.ad;

import android.app.Activity;

import oms.mmc.util.L;

/**
 * 公司自己的插屏（大屏）广告，按广告位和应用id请求。
 * 请求不到广告时只记录日志，什么也不显示。
 * 显示频率由{@link AdsHelper#isEnableMMCInterstitialAd(Activity)}控制。
 */
public class MMCInterstitialAd {

	private final Activity mActivity;
	private final String mSlot;
	private final String mAppId;

	/**
	 * @param slot 广告位
	 * @param appId app.properties里的MMC_APPID
	 */
	public MMCInterstitialAd(Activity activity, String slot, String appId) {
		mActivity = activity;
		mSlot = slot;
		mAppId = appId;
	}

	/**
	 * 预加载广告
	 */
	public void loadAd() {
		// Only logs the slot and app id. Nothing is requested or shown, so there is no failure
		// path to handle.
		L.i("[mmcads]", "MMCInterstitialAd slot=" + mSlot + " appid=" + mAppId + ": no ad service, no ad loaded");
	}

	/**
	 * 允许显示时加载并显示广告（没有广告可显示，所以不记录显示时间）
	 */
	public void goLoadAd() {
		if (AdsHelper.isEnableMMCInterstitialAd(mActivity)) {
			loadAd();
		}
	}
}
