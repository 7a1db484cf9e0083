// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads): the callbacks
// an AdView reports its load result through.
package com.google.android.gms.ads;

/**
 * There are only two callbacks here; the SDK's AdListener also has onAdOpened and onAdClosed.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
