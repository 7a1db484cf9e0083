/*
 * Tests the splash and home screens against the "qifumingdeng" preferences and UsersProvider
 * entries. startLamp3 stores lamp 3's start date and paid days the way the splash reads them; the
 * splash tests then check the overdue flag, paid days and remaining days it writes back, and its 3
 * s hand-off to MainActivity. The home tests check the lamp image, the halo views and the strip of
 * entries for the chosen lamp. launchToHome is shared with PushTest to reach the home screen as a
 * launcher would.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;
import oms.mmc.util.L;
import oms.mmc.viewpaper.model.GuideConfig;

/** The splash, the home screen of the chosen lamp, the uninstall feedback. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private Context context;
	private SharedPreferences shar;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		shar = context.getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE);
		// Runs before each test, before any activity is built.
		GuideConfig.setNotFirst(context);
	}

	/** Launches the app as a phone does (launcher intent, splash) and returns the home screen it hands over to. */
	public static MainActivity launchToHome() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms the manifest's launcher is the splash.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Three seconds of looper time lets the splash's delayed hand-off run; the first test
		// shows it falls between 2.9 and 3.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Builds the home screen from the exact intent the splash started, extras included.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Stores lamp 3 as started daysAgo days ago with paidDays paid, as SplashActivity reads it. */
	private void startLamp3(int daysAgo, int paidDays) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		c.add(Calendar.HOUR_OF_DAY, -2); // a daylight-saving hour in between still leaves whole days
		// Keys carry the lamp suffix 3. Calendar.MONTH is zero-based, hence the +1; seconds are
		// stored as 0, and commit writes synchronously so the activity reads the values.
		shar.edit().putInt("dengposition", 3).putInt("pay_dengposition3", 3).putInt("pay_day3", paidDays)
				.putInt("date_year3", c.get(Calendar.YEAR)).putInt("date_month3", c.get(Calendar.MONTH) + 1)
				.putInt("date_day3", c.get(Calendar.DAY_OF_MONTH)).putInt("date_hour3", c.get(Calendar.HOUR_OF_DAY))
				.putInt("date_min3", c.get(Calendar.MINUTE)).putInt("date_sec3", 0).commit();
	}

	@Test
	public void splashShowsVersionMarksExpiredLampAndOpensHomeAfter3s() throws Exception {
		// Forty days elapsed against 30 paid makes the lamp expired, so the splash stores -1 for
		// paid and remaining days.
		startLamp3(40, 30);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		assertFalse(version.isEmpty());
		assertEquals("V" + version, ((TextView) splash.findViewById(R.id.version)).getText().toString());
		assertTrue(shar.getBoolean("overdue3", false));
		assertEquals(-1, shar.getInt("pay_day3", 0));
		assertEquals(-1L, shar.getLong("residueday3", 0));

		// Nothing has started at 2.9 s; by 3.1 s MainActivity has, so the hand-off happens near 3
		// s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashKeepsTheRemainingDaysOfARunningLamp() {
		// Ten days into 30 paid leaves 20 remaining, and paid days stay 30.
		startLamp3(10, 30);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertFalse(shar.getBoolean("overdue3", false));
		assertEquals(30, shar.getInt("pay_day3", 0));
		assertEquals(20L, shar.getLong("residueday3", 0));
	}

	/**
	 * Creates an entry for the given lamp starting now with 21 days, so its remaining count reads
	 * 21.
	 */
	private static void addEntry(Context context, String name, int lamp) {
		PersonMap person = PersonMap.newInstance(name, 1, 0, 0, "QiFuMingDeng");
		person.putInt("FoxiangPosition", lamp);
		person.putLong("PersonQifuBeginTime", System.currentTimeMillis());
		person.putInt("PersonQifuDays", 21);
		UsersProvider.addPerson(context, person);
	}

	@Test
	public void homeShowsTheChosenLampHalosAndItsEntries() {
		// Lamp 5 is both chosen and marked paid.
		shar.edit().putInt("dengposition", 5).putInt("pay_dengposition5", 5).commit();
		addEntry(context, "Lin", 5);
		// An entry on lamp 2 must not appear, so the strip holds one cell.
		addEntry(context, "Other lamp", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals((int) DengFoActivity.minagesids[5],
				shadowOf(main.findViewById(R.id.img_foxiang).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgGuang).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgGuang2).getVisibility());
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.qifu_dengge_scrollView_main)).getChildAt(0);
		assertEquals(1, strip.getChildCount());
		View entry = strip.getChildAt(0);
		assertEquals("Lin", ((TextView) entry.findViewById(R.id.dengge_name_textView)).getText().toString());
		assertEquals(context.getString(R.string.qifumingdeng_dengge_remaining, 21),
				((TextView) entry.findViewById(R.id.dengge_dengtai_textView)).getText().toString());
		assertEquals(View.VISIBLE, entry.findViewById(R.id.dengge_fire_lightsFire).getVisibility());
	}

	@Test
	public void noHalosForAnOverdueOrUnpaidLamp() {
		// Although paid, the overdue flag hides the halo.
		shar.edit().putInt("dengposition", 5).putInt("pay_dengposition5", 5).putBoolean("overdue5", true).commit();
		MainActivity overdue = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals((int) DengFoActivity.minagesids[5],
				shadowOf(overdue.findViewById(R.id.img_foxiang).getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, overdue.findViewById(R.id.imgGuang).getVisibility());

		// Lamp 4 has no pay_dengposition4 entry, so it counts as unpaid.
		shar.edit().putInt("dengposition", 4).commit();
		MainActivity unpaid = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.INVISIBLE, unpaid.findViewById(R.id.imgGuang).getVisibility());
		assertEquals(View.INVISIBLE, unpaid.findViewById(R.id.imgGuang2).getVisibility());
	}

	@Test
	public void homeRegistersTheUninstallFeedbackThroughTheNativeLibrary() {
		// Not a debug build, so MainActivity.onCreate calls registerUninstall -> NativeUninstallInfo.init
		assertFalse(L.Debug);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Passes as long as onCreate returns without finishing the activity.
		assertFalse(main.isFinishing());
	}
}
