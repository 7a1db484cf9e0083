/*
 * Activity that shows one web page, taken from the launching intent's data URI, in a WebView
 * inside the BaseMMCActivity frame. A progress bar follows page-load progress. Link clicks are
 * routed by URL pattern to WX, the system browser, the dialer, other apps, Google Play, or back
 * into the WebView. Leaving through the top-bar left button, the home menu item, or back with no
 * history first calls onBack on an optional MMCWebAdapter looked up under ADAPTER_KEY. goBrowser
 * builds the launch intent and falls back to the system browser if the activity cannot be started.
 */
package oms.mmc.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import oms.mmc.R;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.PackageUtil;
import oms.mmc.util.Util;
import oms.mmc.versionhelper.BaseVersionManager;
import oms.mmc.widget.MMCTopBarView;

/**
 * Web网页
 */
@TargetApi(7)
public class WebBrowserActivity extends BaseMMCActivity {
    public static final String ADAPTER_KEY = "web_version_key";
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private MMCWebAdapter mWebAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads are shown only when the intent carries isshowad=true, and this is requested before
        // setContentView.
        boolean showad = getIntent().getBooleanExtra("isshowad", false);
        requestAds(showad);// 默认都不显示广告

        setContentView(R.layout.oms_mmc_webbrowser);
        // The adapter may be null, so every onBack call below checks for null first.
        mWebAdapter = (MMCWebAdapter) getVersionHelper().getVersionManager(this, ADAPTER_KEY);
        initWork();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isMenu = false;
        int itemid = item.getItemId();

        if (itemid == android.R.id.home) {
            if (mWebAdapter != null) mWebAdapter.onBack();
            finish();
            isMenu = true;
        } else {
            isMenu = super.onOptionsItemSelected(item);
        }

        return isMenu;
    }

    @Override
    public void onBackPressed() {
        // Back walks WebView history first; only when no history is left does it notify the
        // adapter and close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mWebAdapter != null) mWebAdapter.onBack();
            finish();
        }
    }

    private void initWork() {

    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        mWebView = (WebView) findViewById(R.id.layout_webview);

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // setLoadWithOverviewMode is called only on ECLAIR and later, through an anonymous wrapper
        // object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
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
                // Window progress uses a 0–10000 scale, so WebView's 0–100 value is multiplied by
                // 100, e.g. 45 becomes 4500. At 100 the bar hides; otherwise it shows the raw
                // value.
                setProgress(newProgress * 100);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link by itself; pages
                // load only through the explicit loadUrl calls. WX and .apk links load in place
                // only when the helper returns false.
                if (url.startsWith("http://weixin.qq.com/r/")) {
                    if (!MMCUtil.openWeixin(WebBrowserActivity.this, url, false)) {
                        view.loadUrl(url);
                    }
                } else if (url.endsWith(".apk")) {
                    if (!MMCUtil.goSystemBrowser(WebBrowserActivity.this, url)) {
                        view.loadUrl(url);
                    }
                } else if (url.startsWith("wtai:")) {
                    String s = url.replace("wtai://wp/mc;", "tel:");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        L.w(e.getMessage(), e);
                        view.loadUrl(s);
                    }
                } else if (!url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        L.w(e.getMessage(), e);
                    }
                } else if (url.contains("https://play.google.com") && url.contains("id=")) {
                    // Takes the text after the first "id=", e.g. a URL ending in id=com.a.b gives
                    // com.a.b. Play is opened only when that package is not installed, and the
                    // page does not load in either case.
                    String s = url.split("id=")[1];
                    if (PackageUtil.getPackageInfo(WebBrowserActivity.this, s) == null) {
                        MMCUtil.goGooglePlay(WebBrowserActivity.this, s);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });


        // The page comes only from the intent data, which must be non-null because its toString is
        // called directly.
        Uri uri = getIntent().getData();
        String url = uri.toString();
        if (!Util.isEmpty(url)) {
            mWebView.loadUrl(url);
            onEvent("browser", url);
        }
    }

    @Override
    protected void setupTopBarView(MMCTopBarView topbarview) {
        // An optional topbarview_layout extra swaps the top bar layout; -1 means the extra is
        // absent.
        int layout = getIntent().getIntExtra("topbarview_layout", -1);
        if (layout != -1) {
            topbarview.setLayout(layout);
        }
    }

    @Override
    protected void setupTopLeftBottom(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebAdapter != null) mWebAdapter.onBack();
                finish();
            }
        });
    }

    public static void goBrowser(Context context, String url) {
        goBrowser(context, url, null);
    }

    public static void goBrowser(Context context, String url, Intent data) {
        Intent intent;
        if (data != null) {
            // Copying data keeps its extras, such as isshowad or topbarview_layout, while the
            // class, action and URI are replaced below.
            intent = new Intent(data);
            intent.setClass(context, WebBrowserActivity.class);
        } else {
            intent = new Intent(context, WebBrowserActivity.class);
        }

        // NEW_TASK allows the launch from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            L.w("是否忘记在manifest里声明 <activity name=\"oms.mmc.app.WebBrowserActivity\" />", e);
            MMCUtil.goSystemBrowser(context, url);
        }
    }

    /**
     * Version-specific hook fetched under ADAPTER_KEY. onBack is called just before the browser
     * finishes, and its result is ignored.
     */
    public static abstract class MMCWebAdapter extends BaseVersionManager {
        public abstract boolean onBack();
    }

}
