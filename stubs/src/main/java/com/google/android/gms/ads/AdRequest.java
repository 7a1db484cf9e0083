// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads): the ad services
// can't be reached here, so a request carries nothing and no ad is ever served for it.
package com.google.android.gms.ads;

public final class AdRequest {

	/** Error code handed to AdListener.onAdFailedToLoad: the network had no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
