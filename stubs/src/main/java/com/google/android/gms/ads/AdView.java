// Stand-in for the Google Mobile Ads SDK's banner AdView (com.google.android.gms.ads). No ad
// service can be reached here: every loadAd reports "no fill" to the listener and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private AdListener mAdListener;
	private boolean mDestroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Answers like the SDK, on the main thread after the call returns: no ad for this request.
	 */
	public void loadAd(AdRequest request) {
		if (mDestroyed) {
			return;
		}
		Log.i("AdView", "stand-in: no ad service, no ad loaded");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mAdListener != null) {
					// This is always no fill; the SDK may serve an ad and call onAdLoaded.
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mDestroyed = true;
		mAdListener = null;
		removeAllViews();
	}
}
