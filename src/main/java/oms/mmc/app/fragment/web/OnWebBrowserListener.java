/*
 * Lets a host react to page progress, link loading, and a back press when the page has no history
 * left.
 */
package oms.mmc.app.fragment.web;

import android.webkit.WebView;

/**
 * WebBrowserFragment的事件，返回true表示已自行处理
 */
public interface OnWebBrowserListener {

	boolean onProgressChanged(WebView view, int newProgress);

	boolean shouldOverrideUrlLoading(WebView view, String url);

	/** 网页不能再后退时按了返回键 */
	boolean onFinish();
}
