/*
 * Checks the frame BaseMMCActivity puts around a screen, using WebBrowserActivity as goBrowser
 * opens it: the screen's layout sits in the frame's container, the top bar shows the title and its
 * back button finishes, the banner appears only when asked for and hides when no ad arrives, and
 * the bottom bar stays hidden until requested. A page served by LocalWebHost then shows the
 * browser loading its URL and its client handling each link, http in the same view and a phone
 * link as a dial intent.
 */
package oms.mmc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oms.mmc.R;
import oms.mmc.ad.ads.AdsMogoAdView;
import oms.mmc.widget.MMCAdView;
import stubserver.LocalWebHost;

/**
 * The screen frame of BaseMMCActivity (top bar, banner ad, bottom bar), and the
 * in-app browser, shown on WebBrowserActivity as goBrowser opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {

	/**
	 * Host name answered by LocalWebHost; goBrowserLoadsLocalPageAndFollowsItsLinks registers it
	 * and tearDown removes it.
	 */
	private static final String HOST = "m.fortune-site.example";

	@After
	public void tearDown() {
		LocalWebHost.unregister(HOST);
	}

	/** goBrowser from the application, as the app's callers do; returns the started screen. */
	private static WebBrowserActivity goBrowser(String url, Intent data) {
		Context app = RuntimeEnvironment.getApplication();
		WebBrowserActivity.goBrowser(app, url, data);
		// Uses the intent goBrowser actually started, so extras such as "isshowad" reach the
		// screen as they would in the app.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(WebBrowserActivity.class, started).setup().get();
	}

	@Test
	public void screenIsWrappedWithTopBarAdAndBottomBarAndAdHidesWithoutAd() {
		Intent data = new Intent();
		// This extra turns the banner on; without it the ad view stays GONE, as the second test
		// checks.
		data.putExtra("isshowad", true);
		WebBrowserActivity activity = goBrowser("http://" + HOST + "/", data);

		// the screen's own layout sits in the frame's container
		View screen = (View) activity.findViewById(R.id.layout_webview).getParent();
		assertSame(activity.findViewById(R.id.oms_mmc_base_container_layout), screen.getParent());
		assertEquals(View.VISIBLE, activity.getTopBarView().getVisibility());
		activity.setTitle("运势");
		assertEquals("运势", activity.getTopBarView().getTopTextView().getText().toString());

		// AD_TYPE ADSMOGO: the Mogo banner is placed, and hidden once the SDK reports no ad
		MMCAdView adView = activity.getAdView();
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertTrue(adView.getAdView() instanceof AdsMogoAdView);
		// Idling lets the ad SDK's posted no-ad report run, after which the banner inside the ad
		// view is GONE.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, adView.getChildAt(0).getVisibility());

		// the bottom bar sits in the bottom area, off until the screen asks for it
		ViewGroup bottom = activity.getBottomLayout();
		assertSame(bottom, activity.getBottomBarView().getParent());
		assertEquals(View.GONE, activity.getBottomBarView().getVisibility());
		// The bottom bar becomes visible only on this request.
		activity.requestBottomView(true);
		assertEquals(View.VISIBLE, activity.getBottomBarView().getVisibility());

		activity.getTopBarView().getLeftButton().performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void goBrowserLoadsLocalPageAndFollowsItsLinks() throws Exception {
		LocalWebHost.register(HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Two links in document order: an http page on the same host, then a phone link.
				String page = "<html><body><a href=\"http://" + HOST + "/yunshi/2.html\">明日</a>"
						+ "<a href=\"wtai://wp/mc;02012345678\">电话</a></body></html>";
				LocalWebHost.send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
			}
		});
		String url = "http://" + HOST + "/yunshi/1.html";
		WebBrowserActivity activity = goBrowser(url, null);

		WebView webView = (WebView) activity.findViewById(R.id.layout_webview);
		// The shadow records the last URL the web view was asked to load.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, activity.getAdView().getVisibility()); // no "isshowad": no banner

		// the links of the served page, as a tap hands them to the browser's client
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Captures each href value; the find calls below take them in page order.
		Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(out.toString("UTF-8"));
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(links.find());
		// A true result means the client handled the link itself, here by loading it in the same
		// web view.
		assertTrue(client.shouldOverrideUrlLoading(webView, links.group(1)));
		assertEquals("http://" + HOST + "/yunshi/2.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(links.find());
		assertTrue(client.shouldOverrideUrlLoading(webView, links.group(1)));
		// The phone link is turned into a dial intent: the number after "mc;" becomes
		// "tel:02012345678".
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:02012345678", dial.getDataString());
		// Exactly one screen was started for the two links, since the http link stayed in the web
		// view.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
