package oms.mmc.ad.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoListener;

import oms.mmc.util.L;

/**
 * 芒果横幅广告。没有收到广告时把parentView隐藏。
 */
public class AdsMogoAdView implements IAdView {

	private AdsMogoLayout mAdsLayout;

	@Override
	public void setAdView(Context context, final ViewGroup parentView, boolean autoLoad) {
		mAdsLayout = new AdsMogoLayout(context);
		mAdsLayout.setAdsMogoListener(new AdsMogoListener() {
			@Override
			public void onReceiveAd(ViewGroup adView) {
				parentView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailedReceiveAd() {
				L.i("[mmcads]", "adsmogo no ad");
				parentView.setVisibility(View.GONE);
			}

			@Override
			public void onClickAd() {
			}
		});
		parentView.addView(mAdsLayout);
		if (autoLoad) {
			mAdsLayout.loadAd();
		}
	}

	@Override
	public void onPause(Context context, ViewGroup parentView) {
		if (mAdsLayout != null)
			mAdsLayout.onPause();
	}

	@Override
	public void onResume(Context context, ViewGroup parentView) {
		if (mAdsLayout != null)
			mAdsLayout.onResume();
	}

	@Override
	public void onDestroy(Context context, ViewGroup parentView) {
		if (mAdsLayout != null) {
			parentView.removeView(mAdsLayout);
			mAdsLayout.onDestroy();
			mAdsLayout = null;
		}
	}

	@Override
	public Object getAds() {
		return mAdsLayout;
	}
}
