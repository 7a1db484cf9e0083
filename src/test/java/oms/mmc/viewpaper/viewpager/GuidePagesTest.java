/*
 * Drives the first-run guide: MainActivity decides whether to start ViewPagerActivity, which shows
 * three image pages with a row of position dots and an enter button on the last page. A
 * GuideServer answers the guide's request for recommended apps. When the online "version"
 * parameter lacks this app's version and the server returns an enabled app, a fourth page offering
 * that app is added. The server's answer arrives asynchronously, so the tests poll with sleeps and
 * run the main looper before checking.
 */
package oms.mmc.viewpaper.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.measuringtools.viewpage.R;
import oms.mmc.qifumingdeng.MainActivity;
import oms.mmc.viewpaper.model.GuideModel;
import stubserver.GuideServer;

/**
 * The first-run guide pages (MainActivity -> ViewPagerActivity, set up by CNApplication),
 * and the guide server's recommended-app page.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidePagesTest {

	private GuideServer mServer;

	/**
	 * Clears the online parameter and stops the server so the next test starts without either.
	 */
	@After
	public void tearDown() {
		MobclickAgent.setOnlineConfigParam("version", null);
		if (mServer != null) {
			mServer.stop();
		}
	}

	/**
	 * Drains every intent the activity started from the shadow's queue and keeps the class names
	 * of explicit ones; intents without a component are skipped.
	 */
	private static List<String> startedClasses(Activity activity) {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null) {
				names.add(i.getComponent().getClassName());
			}
		}
		return names;
	}

	/**
	 * The drawable resource a dot's background was created from tells a selected dot from an
	 * unselected one.
	 */
	private static int dotRes(LinearLayout dots, int i) {
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsGuideOncePagesMoveDotsAndLastPageCloses() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(startedClasses(main).contains(ViewPagerActivity.class.getName()));
		// The first MainActivity already stored the first start, so a second launch does not open
		// the guide.
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(startedClasses(again).contains(ViewPagerActivity.class.getName()));

		ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		// Running the main looper finishes work the activity posted during setup before the pager
		// and dots are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guide_piont_group);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.guide_img_select, dotRes(dots, 0));
		assertEquals(R.drawable.guide_img_unselect, dotRes(dots, 1));

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.guide_img_unselect, dotRes(dots, 0));
		assertEquals(R.drawable.guide_img_select, dotRes(dots, 2));

		// only the last page (guide_zg3) has the enter button; it closes the guide
		View go = null;
		// Every attached page holds an enter button, but it must be visible on exactly one of
		// them, the page drawn from guide_zg3.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.guide_btn_go);
			if (b.getVisibility() == View.VISIBLE) {
				assertEquals(null, go);
				go = b;
				assertEquals(R.drawable.guide_zg3, shadowOf(pager.getChildAt(i).findViewById(R.id.guide_pageper_bg)
						.getBackground()).getCreatedFromResId());
			}
		}
		go.performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideServerOfferAddsAppPageBeforeTheLast() throws Exception {
		// Reads the guide_zg4 image bytes one at a time and serves them as /logo.png, the image
		// that the offered app entry names.
		mServer = GuideServer.start(80);
		InputStream png = RuntimeEnvironment.getApplication().getResources()
				.openRawResource(oms.mmc.fortunetelling.hexagramssign.qifumingdeng.R.drawable.guide_zg4);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = png.read()) != -1;) {
			bytes.write(b);
		}
		mServer.setFile("/logo.png", bytes.toByteArray());
		mServer.setGuide("YOUR_APP_KEY", "[{\"appname\":\"灵机妙算\",\"imgurl\":\"http://" + GuideServer.HOST
				+ "/logo.png\",\"appurl\":\"http://" + GuideServer.HOST + "/lingji.apk\",\"isenable\":1}]");
		// the online "version" names versions that have had the guide offer; 4.2.0 is not among them
		MobclickAgent.setOnlineConfigParam("version", "410,411");

		ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Waits up to about five seconds, 100 passes of 50 ms, for the adapter to grow past three
		// pages. Each pass runs the main looper so the posted update is applied.
		for (int i = 0; i < 100 && pager.getAdapter().getCount() == 3; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The request carries the app key and an apptype of "0".
		assertEquals("YOUR_APP_KEY", mServer.getLastParams().get("appkey"));
		assertEquals("0", mServer.getLastParams().get("apptype"));
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) guide.findViewById(R.id.guide_piont_group)).getChildCount());
		View offer = null;
		// The offer page is the one whose ad logo view is visible; its checkbox text joins a fixed
		// phrase with the app's appname, and the page has no enter button.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.guide_show_ad_logo_view).getVisibility() == View.VISIBLE) {
				offer = pager.getChildAt(i);
			}
		}
		CheckBox box = (CheckBox) offer.findViewById(R.id.guide_chexbox);
		assertEquals("同时安装灵机妙算", box.getText().toString());
		assertEquals(View.GONE, offer.findViewById(R.id.guide_btn_go).getVisibility());
	}

	@Test
	public void emptyGuideListAddsNoPage() throws Exception {
		mServer = GuideServer.start(80);
		mServer.setGuide("YOUR_APP_KEY", "[]");
		MobclickAgent.setOnlineConfigParam("version", "410,411");
		ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		// The wait ends once the server has seen a request. The extra 300 ms and the looper run
		// give the empty answer time to be handled before the page count is checked.
		for (int i = 0; i < 100 && mServer.getLastParams() == null; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.guide_viewpager)).getAdapter().getCount());
		// A JSON object with no app list gives no model.
		assertNull(GuideModel.newIntance("{}", 3));
	}
}
