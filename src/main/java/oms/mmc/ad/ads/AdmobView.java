/*
 * Puts a Google Mobile Ads banner into a container. setAdView creates the AdView and attaches a
 * listener that shows the container on load and hides it on failure. It then adds the view and
 * requests an ad only when autoLoad is set. Pause, resume and destroy are forwarded to the AdView
 * and do nothing before setAdView or after onDestroy.
 */
package oms.mmc.ad.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import oms.mmc.util.L;

/**
 * Admob横幅广告。没有收到广告时把parentView隐藏。
 */
public class AdmobView implements IAdView {

	private AdView mAdView;

	@Override
	public void setAdView(Context context, final ViewGroup parentView, boolean autoLoad) {
		mAdView = new AdView(context);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				parentView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				L.i("[mmcads]", "admob no ad, errorCode=" + errorCode);
				parentView.setVisibility(View.GONE);
			}
		});
		// The view is attached before any request, so a load result always finds its container in
		// place.
		parentView.addView(mAdView);
		if (autoLoad) {
			mAdView.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public void onPause(Context context, ViewGroup parentView) {
		if (mAdView != null)
			mAdView.pause();
	}

	@Override
	public void onResume(Context context, ViewGroup parentView) {
		if (mAdView != null)
			mAdView.resume();
	}

	@Override
	public void onDestroy(Context context, ViewGroup parentView) {
		if (mAdView != null) {
			// The view is detached before it is destroyed, and the field is cleared so repeat
			// lifecycle calls become no-ops.
			parentView.removeView(mAdView);
			mAdView.destroy();
			mAdView = null;
		}
	}

	@Override
	public Object getAds() {
		return mAdView;
	}
}
