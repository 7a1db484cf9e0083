// Stand-in for the AdsMogo ad SDK's interstitial (com.adsmogo). No ad service can be reached here:
// every load reports failure to the listener and the ad is never ready, so show() shows nothing.
package com.adsmogo.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdsMogoInterstitial {

	public interface Listener {
		void onInterstitialReady();

		void onInterstitialFailed();
	}

	private Activity mActivity;
	private Listener mListener;
	private boolean mDestroyed = false;

	public AdsMogoInterstitial(Activity activity) {
		mActivity = activity;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void changeCurrentActivity(Activity activity) {
		mActivity = activity;
	}

	public void loadAd() {
		Log.i("AdsMogoInterstitial", "stand-in: no ad service, no ad loaded");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onInterstitialFailed();
				}
			}
		});
	}

	/** Nothing is ever loaded. */
	public boolean isReady() {
		return false;
	}

	/** @return whether an ad was shown: never */
	public boolean show() {
		return isReady();
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
		mActivity = null;
	}
}
