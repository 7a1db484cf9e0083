/*
 * Shows a web page in a WebView inside the MMC frame, with the top bar turned off and ads
 * optional. setData stores the URL as the ext_data argument; onCreate reads the isshowad argument,
 * and onViewCreated configures the WebView and then loads the stored URL. Progress changes, link
 * clicks and the Back key are offered to an OnWebBrowserListener first, falling back to the
 * built-in progress bar, normal in-place navigation and the base key handling.
 */
package oms.mmc.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import oms.mmc.R;
import oms.mmc.app.fragment.web.OnWebBrowserListener;
import oms.mmc.app.fragment.web.SimpleWebBrowserListener;
import oms.mmc.util.MMCConstants;
import oms.mmc.util.Util;

public class WebBrowserFragment extends BaseMMCFragment implements MMCConstants {

    public static final String MIMETYPE = "text/html";

    public static final String ENCODING = "utf-8";

    /**
     * Starts as a SimpleWebBrowserListener and may be set to null; each use checks for null and
     * then behaves as if the listener had declined.
     */
    private OnWebBrowserListener mListener = new SimpleWebBrowserListener();

    private ProgressBar mProgressBar;

    private WebView mWebView;

    /**
     * Replaces the whole arguments bundle, so an isshowad flag has to be added to getArguments()
     * afterwards; onCreate and onViewCreated read these arguments, so this must run before the
     * fragment is created.
     */
    public void setData(String url) {
        Uri uri = Uri.parse(url);
        Bundle bd = new Bundle();
        bd.putParcelable("ext_data", uri);
        setArguments(bd);
    }

    public void setOnWebBrowserListener(OnWebBrowserListener l) {
        mListener = l;
    }

    public void load(String url) {
        // Usable only after onViewCreated, since mWebView is assigned in initWebView; the same
        // holds for every WebView method below.
        mWebView.loadUrl(url);
    }

    public void loadHtmlData(String html) {
        mWebView.loadData(html, MIMETYPE, ENCODING);
    }

    public void loadHtmlFile(String html) {
        mWebView.loadDataWithBaseURL("file:///sdcard/", html, MIMETYPE, ENCODING, "");
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void stop() {
        mWebView.stopLoading();
    }

    public void reload() {
        mWebView.reload();
    }

    /***
     * @category 生命周期开始
     */
    @Override
    public View getFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oms_mmc_webbrowser, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initWebView();

        // Arguments must hold ext_data from setData; the URL is loaded and reported as a browser
        // event only when its text is non-empty.
        Uri uri = getArguments().getParcelable("ext_data");
        String url = uri.toString();
        if (!Util.isEmpty(url)) {
            mWebView.loadUrl(url);
            onEvent("browser", url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the controller's onCreate already sees the top bar
        // switched off.
        requestTopView(false);
        super.onCreate(savedInstanceState);
        // Defaults to no ads when the isshowad key is absent, which is the case after setData
        // alone.
        boolean showad = getArguments().getBoolean("isshowad", false);
        requestAds(showad);
    }

    // ===========一些Init方法==========

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        final Activity activity = getActivity();

        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);

        mWebView = (WebView) findViewById(R.id.layout_webview);

        final WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);

        settings.setDomStorageEnabled(true);

        // Overview mode is turned on only from API level ECLAIR_MR1 upwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            new Object() {
                public void setLoadWithOverviewMode(boolean overview) {
                    settings.setLoadWithOverviewMode(overview);
                }

            }.setLoadWithOverviewMode(true);
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A true result from the listener means it handled the progress, so both the
                // window progress and the built-in bar are left untouched.
                boolean change = null != mListener && mListener.onProgressChanged(view, newProgress);
                if (!change) {
                    // Activity.setProgress takes 0 to 10000, so 50 percent becomes 5000.
                    activity.setProgress(newProgress * 100);
                    // At 100 the bar is hidden; any lower value shows it again and sets its
                    // progress, so each new page load brings it back.
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; without a listener
                // every link loads in place.
                return null == mListener ? false : mListener.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; with no history left, the listener's onFinish may
        // consume it, and otherwise the key reaches the host activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else if (null != mListener && mListener.onFinish()) {
                return true;
            }
        }
        // Other keys, and Back when nothing consumed it, get BaseFragment's default false, leaving
        // them to the activity.
        return super.onKeyDown(keyCode, event);
    }

}
