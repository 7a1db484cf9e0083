/*
 * A listener that returns false from all three callbacks, leaving each event to the fragment's
 * default handling. Extend it and override only the events to take over.
 */
package oms.mmc.app.fragment.web;

import android.webkit.WebView;

/**
 * 全部交给WebBrowserFragment默认处理
 */
public class SimpleWebBrowserListener implements OnWebBrowserListener {

	@Override
	public boolean onProgressChanged(WebView view, int newProgress) {
		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public boolean onFinish() {
		return false;
	}
}
