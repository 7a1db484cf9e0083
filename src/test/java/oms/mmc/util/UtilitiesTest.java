/*
 * Exercises MMCUtil, ZipUtil, DateUtil, DeviceUtil, UmengParamHelper, UrlManagerFactory and
 * GMLingJiReturn from Robolectric activities and from the application. The state these utilities
 * keep goes through default SharedPreferences and MobclickAgent's online parameters, and the
 * online parameters are cleared after every test. Several checks read, from the shadow of the
 * activity or application, the intents that a call started.
 */
package oms.mmc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oms.mmc.tools.GMLingJiReturn;
import oms.mmc.tools.UrlManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library's utilities as callers use them. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resets the online parameters after each test so that values set by one test are not read by
	 * the next.
	 */
	@After
	public void clearOnlineParams() {
		MobclickAgent.setOnlineConfigParams(null);
	}

	@Test
	public void appSettingsAndFirstStartCount() {
		assertEquals("cn", MMCUtil.getAppProperties(app, "UMENG_CHANNEL"));
		// Both lookups return null rather than throwing when the key is absent.
		assertNull(MMCUtil.getAppProperties(app, "NO_SUCH_KEY"));
		assertEquals("ADSMOGO", MMCUtil.getMetaData(app, "AD_TYPE"));
		assertNull(MMCUtil.getMetaData(app, "NO_SUCH_KEY"));

		// The first call stores the current version code, so it counts as a first start; the
		// second call finds that same code, so it does not.
		MMCUtil.setupAppFirstStart(app);
		assertTrue(MMCUtil.isAppFirstStart(app));
		MMCUtil.setupAppFirstStart(app);
		assertFalse(MMCUtil.isAppFirstStart(app));
		// an update (another stored version code) counts as a first start again
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("start_code", 12345).commit();
		MMCUtil.setupAppFirstStart(app);
		assertTrue(MMCUtil.isAppFirstStart(app));
	}

	@Test
	public void ratingDialogOncePerDayUntilRatedAndShare() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] clicked = {0};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicked[0] = which;
			}
		};
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// Showing the dialog stores the time under "pingfen_last". A second call on the same day
		// returns false, and moving that time back one day (86400000 ms) lets the dialog show
		// again.
		assertTrue(MMCUtil.showPinfenDialog(activity, -1, listener));
		assertFalse(MMCUtil.showPinfenDialog(activity, -1, listener)); // same day
		sp.edit().putLong("pingfen_last", System.currentTimeMillis() - 86400000L).commit();
		assertTrue(MMCUtil.showPinfenDialog(activity, -1, listener));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets work posted by the click finish before the listener's value
		// and the started market intent are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		// Even with the last showing moved a day back, the earlier positive answer keeps the
		// dialog from showing.
		sp.edit().putLong("pingfen_last", System.currentTimeMillis() - 86400000L).commit();
		assertFalse(MMCUtil.showPinfenDialog(activity, -1, listener)); // rated: never again

		// sharing works from the application context too
		assertTrue(MMCUtil.goShareView(app, "主题", "分享到", "祈福明灯"));
		// goShareView starts a chooser whose EXTRA_INTENT holds the send intent, with the share
		// text as its EXTRA_TEXT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("祈福明灯", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void zipRoundTripWithPasswordBadInputAndNoFolderEntries() throws Exception {
		File dir = new File(app.getCacheDir(), "in");
		dir.mkdirs();
		File text = new File(dir, "a.txt");
		FileOutputStream out = new FileOutputStream(text);
		out.write("南无阿弥陀佛".getBytes("UTF-8"));
		out.close();
		File zip = new File(app.getCacheDir(), "a.zip");
		// Zips the whole folder with the password; the read path below shows that entries keep the
		// folder's own name, so a.txt comes back as out/in/a.txt.
		ZipUtil.zip(zip, dir, "secret");
		File to = new File(app.getCacheDir(), "out");
		ZipUtil.unzip(zip, to, "secret");
		assertEquals("南无阿弥陀佛", new String(Files.readAllBytes(new File(to, "in/a.txt").toPath()), "UTF-8"));

		// not a zip: nothing comes out
		File none = new File(app.getCacheDir(), "none");
		ZipUtil.unzip(text, none, null);
		// list() returns an empty array, not null, so unzip has still made the target folder even
		// though the input held no entries.
		assertEquals(0, none.list().length);
		// an entry pointing outside the target is not written
		File evil = new File(app.getCacheDir(), "evil.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
		zos.putNextEntry(new ZipEntry("../escaped.txt"));
		zos.write(1);
		zos.close();
		try {
			// "../escaped.txt" resolved against the safe folder lands in the cache folder itself,
			// which is why the missing file is looked for there; the two-argument unzip reports
			// the entry with an IOException.
			ZipUtil.unzip(evil, new File(app.getCacheDir(), "safe"));
			fail();
		} catch (IOException expected) {
		}
		assertFalse(new File(app.getCacheDir(), "escaped.txt").exists());
		// no folder entries: the file's folder is made
		File flat = new File(app.getCacheDir(), "flat.zip");
		zos = new ZipOutputStream(new FileOutputStream(flat));
		zos.putNextEntry(new ZipEntry("books/01.txt"));
		zos.write('A');
		zos.close();
		ZipUtil.unzip(flat, new File(app.getCacheDir(), "flat"));
		assertEquals("A", new String(Files.readAllBytes(new File(app.getCacheDir(), "flat/books/01.txt").toPath()), "UTF-8"));
		// a write failure (the target is a file) reaches the caller
		try {
			ZipUtil.unzip(flat, text);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void dateFormatsAndDevice() {
		// GregorianCalendar months start at 0, so month 2 is March and the result is local
		// midnight of 2023-03-22.
		long day = new GregorianCalendar(2023, 2, 22).getTimeInMillis();
		// An hour past midnight still formats as the same day, and parsing the date string gives
		// back exactly that midnight.
		assertEquals("2023-03-22", DateUtil.getFormatDateString(day + 3600000L));
		assertEquals(day, DateUtil.getFormatMillisTime("2023-03-22"));
		// A string not in the year-month-day form parses to 0 instead of throwing.
		assertEquals(0, DateUtil.getFormatMillisTime("22/03/2023"));
		// With the last flag true, the month prints as the leap second month and hour 0 adds a
		// time label; the five-argument call prints the date only.
		assertEquals("2023年闰二月初一早子时", DateUtil.getFormatLunarDateString(app, 2023, 2, 1, 0, true));
		assertEquals("2023年三月十五", DateUtil.getFormatLunarDateString(app, 2023, 3, 15, false));
		assertEquals("2023年3月22日9时", DateUtil.getFormatCalendarDateString(app, 2023, 3, 22, 9));

		// no device id: a random one, kept
		String id = DeviceUtil.getIMEI(app, true);
		// The id is "t" followed by 15 digits; the second call returns the same value, so the id
		// is stored rather than drawn again.
		assertTrue(id, id.matches("t\\d{15}"));
		assertEquals(id, DeviceUtil.getIMEI(app, true));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertFalse(DeviceUtil.isCN(app));
		// The first subscriber id counts as CMCC and not CHU, and the second the reverse; both
		// count as CN.
		shadowOf(tm).setSubscriberId("460021234567890");
		assertTrue(DeviceUtil.isCN(app) && DeviceUtil.isCMCC(app) && !DeviceUtil.isCHU(app));
		shadowOf(tm).setSubscriberId("460011234567890");
		assertTrue(DeviceUtil.isCN(app) && !DeviceUtil.isCMCC(app) && DeviceUtil.isCHU(app));
	}

	@Test
	public void lingjiShopFromOnlineParams() {
		MobclickAgent.setOnlineConfigParam(UmengParamHelper.ID_LINGJI_SHOP,
				"{\"status\":1,\"title\":\"灵机商城\",\"url\":\"http://m.portal.example/Shop\",\"isOpen\":true}");
		// The parameter is JSON. A status of 1 gives a shop with its title and url, status 0 gives
		// null, and text that is not valid JSON also gives null rather than an exception.
		UmengParamHelper.LingjiShop shop = UmengParamHelper.getLingjiShop(app);
		assertEquals("靈機商城", shop.title); // outside mainland China the title turns traditional
		assertEquals("http://m.portal.example/Shop", shop.url);
		MobclickAgent.setOnlineConfigParam(UmengParamHelper.ID_LINGJI_SHOP, "{\"status\":0}");
		assertNull(UmengParamHelper.getLingjiShop(app));
		MobclickAgent.setOnlineConfigParam(UmengParamHelper.ID_LINGJI_SHOP, "{broken");
		assertNull(UmengParamHelper.getLingjiShop(app));
	}

	/** "$F<id>#name#$" opens the charm plugin on the charm's page; without one, the (cn) charm app's market page. */
	@Test
	public void charmLinksOpenThePluginOrTheMarket() {
		// The qualifiers are set before the activity is built, so the activity starts under a
		// zh-CN configuration.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView view = new TextView(activity);
		// Each "$X<id>#text#$" marker is replaced by its text, and only markers that resolve to a
		// target get a ClickableSpan.
		SpannableStringBuilder text = new UrlManagerFactory(activity).getTextSpannableString("请$F35#护身符#$，看$T99#商城#$");
		assertEquals("请护身符，看商城", text.toString());
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, spans.length); // no 99th market entry: no link
		spans[0].onClick(view);
		assertEquals("market://details?id=oms.mmc.fu", shadowOf(activity).getNextStartedActivity().getDataString());

		ComponentName plugin = new ComponentName("oms.mmc.fu.plugin", "oms.mmc.fu.plugin.QingFuActivity");
		// Registering an activity with the MAIN action and the QINGFU category makes the plugin
		// resolvable, so the same click now opens it instead of the market page.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(plugin);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory("oms.mmc.intent.category.QINGFU");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(plugin, filter);
		text = new UrlManagerFactory(activity).getTextSpannableString("请$F35#护身符#$");
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(plugin, open.getComponent());
		assertEquals("护身符", open.getStringExtra("title"));
		assertEquals(4, open.getIntExtra("position", -1)); // ids above 30 are the second set
		assertFalse(open.getBooleanExtra("istianshi", true));
		// The extras carry the title, the position derived from id 35, a false istianshi flag and
		// the two ext_data values.
		assertEquals(6, open.getIntExtra("ext_data", 0));
		assertEquals(0, open.getIntExtra("ext_data_1", -1));
	}

	@Test
	public void gmReturnLeavesBackToTheScreenWhenNoReturnAppOpens() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no return app started, onKeyDown returns false for the back key, which leaves the
		// key to the activity's normal back handling.
		assertFalse(new GMLingJiReturn(activity).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
