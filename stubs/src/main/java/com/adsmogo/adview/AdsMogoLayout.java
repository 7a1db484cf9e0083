// Stand-in for the AdsMogo ad SDK's banner/custom-size layout (com.adsmogo). No ad service can be
// reached here: once attached it reports "no ad received" to its listener and stays empty.
package com.adsmogo.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdsMogoLayout extends FrameLayout {

	private AdsMogoListener mListener;
	private boolean mDestroyed = false;

	public AdsMogoLayout(Context context) {
		super(context);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		mListener = listener;
	}

	/** Answers on the main thread after the call returns: no ad. */
	public void loadAd() {
		Log.i("AdsMogoLayout", "stand-in: no ad service, no ad loaded");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onFailedReceiveAd();
				}
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		mDestroyed = true;
		mListener = null;
		removeAllViews();
	}
}
