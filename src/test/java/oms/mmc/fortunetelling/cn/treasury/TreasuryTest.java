/*
 * Tests the treasury end to end against a local plugin store: setUp clears the download folder and
 * serves two apps, which tearDown stops and clears along with the online switch. The tests follow
 * the treasury cell of the online readings to BaoKuActivity, the online switch that starts the
 * shortcut service and its alarms, the LingJi preference, BaoKuData paging after a failed reload,
 * the icon loader after a failed fetch, and WDJDemo downloading a tapped app. Helper methods
 * filter the started activities, broadcasts and alarms that Robolectric records for the
 * application.
 */
package oms.mmc.fortunetelling.cn.treasury;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuData;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuIconLoader;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.WDJDemo;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.receiver.Alarmreceiver;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service.InstallShortCutService;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service.XiazaiService;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis.PhoneInfoUtil;
import oms.mmc.push.DownloadManager;
import oms.mmc.push.PushTest;
import oms.mmc.qifumingdeng.MainActivity;
import stubserver.PluginStoreServer;

/** The treasury and its cell in the online readings: BaoKuActivity, the desktop shortcut and WDJDemo. */
@RunWith(RobolectricTestRunner.class)
public class TreasuryTest {

	/**
	 * Launcher action of the broadcast that asks for a home screen shortcut.
	 */
	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private Application app;
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The same package bytes are served for every app, so any downloaded file can be compared
		// with them.
		apk = PushTest.apk();
		PluginStoreServer.clear();
		PluginStoreServer.start();
		// Clears downloads left by other tests, so a download found later must have happened in
		// this test.
		PushTest.deleteTree(new File(DownloadManager.BASE_DIR));
		// Two apps, ids 101 and 102; the listings show 102 before 101.
		PluginStoreServer.putApp("101", "com.example.lamp", 3, "明灯助手", "每天点一盏灯", null, apk);
		PluginStoreServer.putApp("102", "com.example.sutra", 1, "佛经大全", "随时读经", null, apk);
	}

	@After
	public void tearDown() {
		PluginStoreServer.stop();
		PluginStoreServer.clear();
		// Resets the online switch so a later test sees no value unless it sets one.
		MobclickAgent.setOnlineConfigParam("baoku", null);
	}

	private Intent nextStarted(Class<?> cls) {
		// Drains the queue of started activities, dropping any intent that does not match, so
		// those intents are gone for later calls.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		fail("not started: " + cls.getName());
		// fail throws, so this return only satisfies Java's need for a value on every path.
		return null;
	}

	private List<Intent> shortcutBroadcasts() {
		List<Intent> list = new ArrayList<Intent>();
		// Holds every broadcast sent so far, so the count grows as the test goes on.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (INSTALL_SHORTCUT.equals(i.getAction())) {
				list.add(i);
			}
		}
		return list;
	}

	private ScheduledAlarm alarmFor(Class<?> target) {
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// An alarm is matched by the component of the intent inside its PendingIntent.
			if (target.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void treasuryCellOpensBaoKuListingTheServedApps() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the dialog of online readings; idling then lets it show.
		main.findViewById(R.id.imgbtn_zaixian_cesuan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView cells = (GridView) dialog.findViewById(R.id.zaixian_cesuan_grid_view);
		// The cell at position 2 is the treasury; a fresh view is enough for performItemClick.
		cells.performItemClick(cells.getAdapter().getView(2, null, cells), 2, 2);

		BaoKuActivity baoku = Robolectric.buildActivity(BaoKuActivity.class, nextStarted(BaoKuActivity.class)).setup().get();
		final ListView list = (ListView) baoku.findViewById(R.id.baoku_list);
		// The list loads in the background, so this waits until both served apps are in the
		// adapter.
		PushTest.waitFor(() -> list.getAdapter().getCount() >= 2);

		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("佛经大全", ((TextView) first.findViewById(R.id.baoku_item_name)).getText().toString());
		// An app that is not installed offers the download label.
		assertEquals(app.getString(R.string.treasury_download), ((TextView) first.findViewById(R.id.baoku_item_button)).getText().toString());
		assertEquals("明灯助手", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.baoku_item_name)).getText().toString());
	}

	@Test
	public void onlineSwitchStartsTheShortcutServiceWhoseAlarmsReofferTheShortcutOnce() throws Exception {
		// The switch must be set before MainActivity is created, since its setup reads it.
		MobclickAgent.setOnlineConfigParam("baoku", "true");
		Robolectric.buildActivity(MainActivity.class).setup();

		Intent started = null;
		// Keeps the last start of the shortcut service, if any.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (InstallShortCutService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertNotNull("InstallShortCutService started", started);
		assertEquals(1, shortcutBroadcasts().size());
		Intent shortcut = shortcutBroadcasts().get(0);
		assertEquals(PhoneInfoUtil.getPhoneType(app), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(WDJDemo.class.getName(), opens.getComponent().getClassName());

		// Robolectric does not run a started service, so it is created here from the recorded
		// intent to schedule its alarms.
		Robolectric.buildService(InstallShortCutService.class, started).create();
		ScheduledAlarm shortAlarm = alarmFor(Alarmreceiver.class);
		assertNotNull(shortAlarm);
		// A 12-hour repeat: 12 * 60 * 60 * 1000 = 43,200,000 ms.
		assertEquals(12 * 60 * 60 * 1000L, shortAlarm.interval);
		assertNotNull(alarmFor(XiazaiService.class));

		// openService(.., 2, ..) allows two offers: the alarm re-offers it once, then no more
		shortAlarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		shortAlarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shortcutBroadcasts().size());
	}

	@Test
	public void onlineSwitchOffOffersNoShortcut() {
		MobclickAgent.setOnlineConfigParam("baoku", "false");
		Robolectric.buildActivity(MainActivity.class).setup();

		assertTrue(shortcutBroadcasts().isEmpty());
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			assertNotEquals(InstallShortCutService.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void lingJiSwitchOffLeavesTheTreasuryOn() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(BaoKuController.BAOKU_ENABLE_SHOWLINGJI_KEY, false).commit();
		new BaoKuController(Robolectric.buildActivity(Activity.class).setup().get(), 1).onCreate(null);
		// Advances the main looper by one second of clock time, so the treasury screen started
		// after a delay can open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		nextStarted(BaoKuActivity.class);
	}

	@Test
	public void failedReloadKeepsThePageAndFailedIconIsNotFetchedAgain() throws Exception {
		// Ten more apps make 12 in all, served as a first page of 10 and a second page of 2.
		for (int i = 0; i < 10; i++) {
			PluginStoreServer.putApp("2" + i, "com.example.app" + i, 1, "应用" + i, "", null, apk);
		}
		BaoKuData data = new BaoKuData(BaoKuData.TYPE_NEWEST);
		assertEquals(10, data.nextData().size());
		PluginStoreServer.stop();
		// With the store stopped the reload fails and returns null.
		assertNull(data.reloadData());
		PluginStoreServer.start();
		// After the restart the next page has the remaining 2 apps, so the failed reload did not
		// reset the paging.
		assertEquals(2, data.nextData().size()); // page 2, not page 1 again

		BaoKuIconLoader icons = new BaoKuIconLoader(R.drawable.china_baoku_default_icon);
		// This URL is not served, so the icon download fails and the default icon is kept.
		icons.loadAppIcon(new ImageView(app), "http://" + PluginStoreServer.HOST + "/icons/none.png");
		// About one second (20 x 50 ms) of letting the failed download finish and its result run
		// on the main thread.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(300); // time for another download, were one asked for
		// Nothing is queued on the main looper after the pause, so no second fetch of the failed
		// icon was started.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		icons.stop();
	}

	@Test
	public void wdjDemoShowsTheAppsAndATappedOneDownloads() throws Exception {
		// The same action and target the desktop shortcut carries.
		Intent shortcut = new Intent("oms.mmc.extend").setClassName(app, WDJDemo.class.getName());
		WDJDemo demo = Robolectric.buildActivity(WDJDemo.class, shortcut).setup().get();
		final ViewPager pager = (ViewPager) demo.findViewById(R.id.pager);
		// The pager gets its adapter only after the app list loads in the background.
		PushTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);

		assertEquals(View.VISIBLE, pager.getVisibility());
		// A layout is needed before the pager creates its page views.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		GridView page = (GridView) pager.getChildAt(0);
		assertEquals(2, page.getAdapter().getCount());
		// Position 1 of the page is app 101, "明灯助手".
		View cell = page.getAdapter().getView(1, null, page);
		assertEquals("明灯助手", ((TextView) cell.findViewById(R.id.tv_item)).getText().toString());

		cell.findViewById(R.id.ll_event).performClick();
		// The download runs in the background; the test waits until the installer is started.
		PushTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull("the tapped app is downloaded and offered for install", install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The tap led to exactly one download of app 101 from the store.
		assertEquals(1, PluginStoreServer.getDownloadCount("101"));
	}
}
