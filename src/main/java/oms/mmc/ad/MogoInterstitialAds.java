/*
 * Wraps a single AdsMogoInterstitial for the whole process. It is built with the first activity
 * passed to getInstance and pointed at the current activity before every load or show. loadAds
 * only prefetches when AdsHelper allows interstitials. loadAdsAways shows a ready ad and saves the
 * show time, or else requests one. onDestroy releases the ad and clears the singleton, so the next
 * getInstance builds a fresh wrapper.
 */
package oms.mmc.ad;

import android.app.Activity;
import android.content.Intent;

import com.adsmogo.interstitial.AdsMogoInterstitial;

import oms.mmc.util.L;

/**
 * 芒果插屏广告，全进程一个实例。
 */
public class MogoInterstitialAds {

	private static MogoInterstitialAds sInstance;

	private AdsMogoInterstitial mInterstitial;

	private MogoInterstitialAds(Activity activity) {
		mInterstitial = new AdsMogoInterstitial(activity);
		mInterstitial.setListener(new AdsMogoInterstitial.Listener() {
			@Override
			public void onInterstitialFailed() {
				L.i("[mmcads]", "mogo interstitial: no ad");
			}
		});
	}

	/**
	 * Later calls ignore their activity for construction. The existing instance is just returned,
	 * and the activity is switched only by the load, show and changedCurrent methods.
	 */
	public static synchronized MogoInterstitialAds getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new MogoInterstitialAds(activity);
		}
		return sInstance;
	}

	/**
	 * 预加载，只在允许显示插屏时（{@link AdsHelper#isEnableInterstitialAd(Activity)}）请求
	 */
	public void loadAds(Activity activity) {
		// After onDestroy the wrapper is null, so callers still holding this object get a silent
		// no-op.
		if (mInterstitial == null || !AdsHelper.isEnableInterstitialAd(activity)) {
			return;
		}
		mInterstitial.changeCurrentActivity(activity);
		mInterstitial.loadAd();
	}

	/**
	 * 不管时间限制，有广告就显示，没有就去请求
	 */
	public void loadAdsAways(Activity activity) {
		if (mInterstitial == null) {
			return;
		}
		mInterstitial.changeCurrentActivity(activity);
		// The show time is saved only when show() reports that an ad appeared. Otherwise a load is
		// started so a later call can show it.
		if (mInterstitial.show()) {
			AdsHelper.saveLastInterstitialTime(activity);
		} else {
			mInterstitial.loadAd();
		}
	}

	public void changedCurrent(Activity activity) {
		if (mInterstitial != null) {
			mInterstitial.changeCurrentActivity(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		changedCurrent(activity);
	}

	public void onDestroy() {
		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}
		// Clearing the static reference lets getInstance create a new wrapper after a teardown.
		sInstance = null;
	}
}
