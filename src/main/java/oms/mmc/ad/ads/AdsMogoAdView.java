/*
 * Same container handling as the Admob banner, but with an AdsMogoLayout. Received and clicked ads
 * are also passed to an optional AdsListener. The listener is read when each callback fires, so it
 * may be set before or after setAdView.
 */
package oms.mmc.ad.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoListener;

import oms.mmc.util.L;

/**
 * 芒果横幅广告。收到广告或被点击时通知AdsListener(设了的话)，没有收到广告时把parentView隐藏。
 */
public class AdsMogoAdView implements IAdView {

	private AdsMogoLayout mAdsLayout;
	/**
	 * May stay null. Each callback checks it before use, so no listener means container visibility
	 * is the only effect.
	 */
	private AdsListener mAdsListener;

	public void setAdsListener(AdsListener listener) {
		mAdsListener = listener;
	}

	@Override
	public void setAdView(Context context, final ViewGroup parentView, boolean autoLoad) {
		mAdsLayout = new AdsMogoLayout(context);
		mAdsLayout.setAdsMogoListener(new AdsMogoListener() {
			@Override
			public void onReceiveAd(ViewGroup adView) {
				parentView.setVisibility(View.VISIBLE);
				if (mAdsListener != null)
					mAdsListener.onAdsReceived(parentView);
			}

			@Override
			public void onFailedReceiveAd() {
				L.i("[mmcads]", "adsmogo no ad");
				// A failed load is not reported to the AdsListener. Only the container is hidden.
				parentView.setVisibility(View.GONE);
			}

			@Override
			public void onClickAd() {
				if (mAdsListener != null)
					mAdsListener.onAdsClicked();
			}
		});
		// Added before loading so the layout is already in parentView when its first result
		// arrives.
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
		// The layout leaves parentView before it is destroyed. The field is then nulled, so pause,
		// resume and a second destroy do nothing.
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
