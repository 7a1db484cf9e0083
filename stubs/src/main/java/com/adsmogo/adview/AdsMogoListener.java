// Stand-in for the AdsMogo ad SDK's listener (com.adsmogo): the callbacks an AdsMogoLayout reports
// its load result and clicks through.
package com.adsmogo.adview;

import android.view.ViewGroup;

public interface AdsMogoListener {

	void onReceiveAd(ViewGroup adView);

	void onFailedReceiveAd();

	void onClickAd();
}
