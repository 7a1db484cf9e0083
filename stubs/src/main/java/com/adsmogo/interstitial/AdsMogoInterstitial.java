// Stand-in for the AdsMogo ad SDK's interstitial (com.adsmogo). No ad service can be reached here:
// every load reports failure to the listener and no ad is ever ready, so show() shows nothing.
package com.adsmogo.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdsMogoInterstitial {

	public interface Listener {
		void onInterstitialFailed();
	}

	private Listener mListener;
	private boolean mDestroyed = false;

	public AdsMogoInterstitial(Activity activity) {
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/** Nothing is shown, so there is no screen to move the ad to. */
	public void changeCurrentActivity(Activity activity) {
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

	/** @return whether an ad was shown: never, as none is ever loaded */
	public boolean show() {
		return false;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
