/*
 * Exercises the push module under Robolectric: the reminder alarm MainActivity schedules,
 * RemindAdapter's daytime fetch, the reminder notification, the click report and APK download,
 * DownloadManager's failure handling, and XG push delivery. Robolectric only records service
 * starts, so each test takes the queued TrendsService intent for an adapter, builds the service
 * itself, and feeds later intents to the same controller with withIntent. setUp sets the local
 * hour to noon, resets and starts PushServer, and empties the push and download folders. tearDown
 * stops the server and restores the zone. Work runs on background threads and posts to the main
 * looper, so results are awaited with waitFor.
 */
package oms.mmc.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import oms.mmc.R;
import oms.mmc.qifumingdeng.AppStartTest;
import oms.mmc.qifumingdeng.MainActivity;
import stubserver.PushServer;

/** Reminders through the push server stand-in, their notification and its download; XG push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Source of the shadowed system services and of the started-service and started-activity
	 * queues the tests read.
	 */
	private Application app;
	private NotificationManager nm;
	/**
	 * itIsNow replaces the JVM default zone, so the machine's zone is kept here and put back in
	 * tearDown for later test classes.
	 */
	private TimeZone savedZone;

	@Before
	public void setUp() throws Exception {
		savedZone = TimeZone.getDefault();
		itIsNow(12); // RemindAdapter fetches only 10:00..22:00
		app = RuntimeEnvironment.getApplication();
		nm = app.getSystemService(NotificationManager.class);
		// Clearing before starting drops notices, files, registrations and clicks from an earlier
		// test; the registration counts below assume they start at zero.
		PushServer.clear();
		PushServer.start();
		// the push data and downloads live in a folder fixed when their classes load: start empty
		java.lang.reflect.Field dir = oms.mmc.push.data.PushData.class.getDeclaredField("sddir");
		// sddir is private and static, so it is opened by reflection and read with get(null).
		dir.setAccessible(true);
		deleteTree(new File((File) dir.get(null), "pushNotification"));
		// Leftover APKs or partial files from another test could otherwise change what this test
		// downloads or finds.
		deleteTree(new File(DownloadManager.BASE_DIR));
	}

	/**
	 * Children are deleted first because File.delete does not remove a non-empty directory.
	 * listFiles gives null for a plain file or a missing path, so both go straight to delete,
	 * whose result is ignored.
	 */
	public static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	@After
	public void tearDown() {
		PushServer.stop();
		PushServer.clear();
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Local time is now "hour" for the app's code and for framework code: RemindAdapter's
	 * Time.setToNow reads Robolectric's clock, which starts in 1970, so it is set to the machine's now.
	 */
	private static void itIsNow(int hour) {
		// Robolectric's wall clock is set to the real current time, so framework time and JVM time
		// agree before the zone is chosen.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		TimeZone.setDefault(zoneWhereItIsNow(hour));
	}

	/** A fixed-offset zone whose local hour is now "hour". */
	public static TimeZone zoneWhereItIsNow(int hour) {
		// Hours the zone must be ahead of UTC, for example hour 12 at 03 UTC gives 9, and hour 22
		// at 05 UTC gives 17.
		int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Wraps the offset into -12..14, the span the Etc zones cover: 17 becomes -7, which still
		// makes 05 UTC read 22 locally.
		offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
		// Etc ids carry the inverted sign, so a zone 9 hours ahead of UTC is Etc/GMT-9.
		return TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each time so posted
	 * results run, then idles once more. A timeout does not fail here; the assertions that follow
	 * decide.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small valid APK: the resource package aapt built for this app (a zip with its manifest). */
	public static byte[] apk() throws Exception {
		Properties p = new Properties();
		// The properties resource on the test classpath gives the file path of the resource
		// package built for this app.
		try (InputStream in = PushTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			p.load(in);
		}
		return Files.readAllBytes(Paths.get(p.getProperty("android_resource_apk")));
	}

	/**
	 * Drains the started-service queue until an intent's class_name equals adapter. Intents for
	 * other adapters are consumed and lost, and the test fails if none matches.
	 */
	private Intent nextService(String adapter) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (adapter.equals(i.getStringExtra("class_name"))) {
				return i;
			}
		}
		fail("no TrendsService start for " + adapter);
		// fail always throws, so this line never runs; Java still needs the return because fail is
		// declared void.
		return null;
	}

	private static String text(Notification n, int id) {
		// Inflates the notification's RemoteViews into a throwaway FrameLayout parent so the
		// TextView with the given id can be read.
		View v = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void alarmFetchesNoticeWhoseTapDownloadsTheApp() throws Exception {
		byte[] apk = apk();
		// The notice is dated a minute in the past, and its id 7 must come back in the click
		// report.
		PushServer.putFile("/files/lamp.apk", apk);
		PushServer.putNotice(null, 7, "新灯上线", "点一盏灯", "3", "http://push.example/files/lamp.apk",
				System.currentTimeMillis() / 1000 - 60);

		// setup runs create, start and resume, during which MainActivity schedules the reminder
		// alarm.
		Robolectric.buildActivity(MainActivity.class).setup();
		ScheduledAlarm alarm = null;
		// Keeps the last alarm whose PendingIntent targets RemindReceiver; alarms without an
		// operation are skipped.
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (a.operation != null && RemindReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				alarm = a;
			}
		}
		assertNotNull("MainActivity sets the reminder alarm", alarm);
		// The first trigger is about 30 minutes away, within one minute, and it repeats about
		// hourly, within three minutes.
		assertEquals(30 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 60 * 1000);
		assertEquals(60 * 60 * 1000, alarm.interval, 3 * 60 * 1000);

		// Empties the queue so nextService only sees starts caused by this alarm.
		shadowOf(app).clearStartedServices();
		// Sending the PendingIntent delivers the broadcast to RemindReceiver once the main looper
		// idles; the receiver then queues a TrendsService start naming RemindAdapter.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<TrendsService> service = Robolectric.buildService(TrendsService.class,
				nextService("oms.mmc.push.adapter.RemindAdapter")).create().startCommand(0, 1);
		// 181 is the id the reminder notification is posted under, as the assertions below show.
		waitFor(() -> shadowOf(nm).getNotification(181) != null);

		Notification n = shadowOf(nm).getNotification(181);
		assertNotNull("the held notice is shown", n);
		assertEquals("新灯上线", text(n, R.id.push_remindText1));
		assertEquals("点一盏灯", text(n, R.id.push_remindText2));
		// Fetching the notice also registered the device once.
		assertEquals(1, PushServer.getRegistrations().size());

		// tap: the redirect adapter reports the click and hands over to the download adapter
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// The started-activity queue was drained just before, so the only activity found
		// afterwards is the installer.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The same controller receives start ids 2 and 3, as a running service would, so the
		// adapters share one TrendsService instance.
		service.withIntent(nextService("oms.mmc.push.adapter.PushRedirectAdapter")).startCommand(0, 2);
		service.withIntent(nextService("oms.mmc.push.adapter.DownloadAdapter")).startCommand(0, 3);
		// Both the install offer and the click report are awaited, since they finish on separate
		// paths and either may arrive first.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && !PushServer.getClicks().isEmpty());

		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull("the downloaded app is offered for install", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file must match the served APK byte for byte, which proves the download
		// completed.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("7", PushServer.getClicks().get(0).get("id"));
	}

	@Test
	public void noticeIsNotFetchedOutsideTheDaytimeWindow() throws Exception {
		// The boundary hour 22 already counts as outside the window.
		itIsNow(22);
		PushServer.putNotice(null, 8, "夜间", "不该显示", "1", "", System.currentTimeMillis() / 1000 - 60);
		// Broadcasting to RemindReceiver directly does what the alarm does in the first test.
		app.sendBroadcast(new Intent(app, RemindReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<TrendsService> service = Robolectric.buildService(TrendsService.class,
				nextService("oms.mmc.push.adapter.RemindAdapter")).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Registration happens even when no notice is fetched.
		assertEquals("registered all the same", 1, PushServer.getRegistrations().size());
		assertNull(shadowOf(nm).getNotification(181));
	}

	@Test
	public void browseNoticeWithoutItsLinkIsPassedOverAndTheNextPassGoesOn() throws Exception {
		PushServer.putNotice(null, 9, "看看", "没有链接", "2", null, System.currentTimeMillis() / 1000 - 60);
		// Two passes show that the skipped notice does not stop the next pass; each pass must stop
		// its service, and registration is not repeated.
		for (int pass = 1; pass <= 2; pass++) {
			app.sendBroadcast(new Intent(app, RemindReceiver.class));
			shadowOf(Looper.getMainLooper()).idle();
			ServiceController<TrendsService> service = Robolectric.buildService(TrendsService.class,
					nextService("oms.mmc.push.adapter.RemindAdapter")).create().startCommand(0, pass);
			waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
		}
		assertNull(shadowOf(nm).getNotification(181));
		assertEquals("the first pass was saved", 1, PushServer.getRegistrations().size());
	}

	@Test
	public void downloadKeepsItsPartOnAServerErrorAndReplacesALeftoverApk() throws Exception {
		// The partial file for the "gone" task is seeded with the first 1000 bytes of a real APK.
		File part = new File(DownloadManager.DOWNLOAD_CACHE_DIR, DownloadManager.buildFileName("gone", "1") + ".temp");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(apk(), 1000));
		DownloadManager manager = new DownloadManager(app);
		manager.addDownloadTask("http://push.example/files/gone.apk", "gone", "没了", "1"); // 404
		// The download-done icon marks the finished notification, which is posted on failure too.
		waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.icon == android.R.drawable.stat_sys_download_done));
		assertEquals("the part is kept to resume", 1000, part.length());

		File leftover = new File(DownloadManager.DOWNLOAD_DIR, DownloadManager.buildFileName("lamp", "1"));
		// A three-byte file sits at the final name; the new download must replace it rather than
		// treat it as already downloaded.
		Files.write(leftover.toPath(), "old".getBytes("UTF-8"));
		PushServer.putFile("/files/lamp.apk", apk());
		manager.addDownloadTask("http://push.example/files/lamp.apk", "lamp", "灯", "1");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertArrayEquals(apk(), Files.readAllBytes(new File(shadowOf(app).getNextStartedActivity().getData().getPath()).toPath()));
	}

	@Test
	public void downloadOfAFileThatIsNoApkFails() throws Exception {
		PushServer.putFile("/files/bad.apk", "not an apk".getBytes("UTF-8"));
		new DownloadManager(app).addDownloadTask("http://push.example/files/bad.apk", "bad", "坏包", "1");
		waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.icon == android.R.drawable.stat_sys_download_done));

		// Only one notification is expected, so the first is the failed download's.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.oms_mmc_push_message_error_package), text(n, R.id.notify_message_text));
		assertNull("no install offered", shadowOf(app).getNextStartedActivity());
		// The rejected file is not left under its final name.
		assertFalse(new File(DownloadManager.DOWNLOAD_DIR, DownloadManager.buildFileName("bad", "1")).exists());
	}

	@Test
	public void launchedAppRegistersWithXgAndShowsAPushedNotificationOncePerMessage() throws Exception {
		// Going through the splash to the home screen performs the XG registration this test
		// needs.
		AppStartTest.launchToHome();
		String custom = "{\"id\":4242,\"t\":0,\"ac\":1}";
		String message = "{\"n_id\":321,\"action\":\"{\\\"action_type\\\":1}\"}";
		// The custom payload carries id 4242 and the message carries n_id 321, which becomes the
		// notification id.
		assertTrue(XGPushManager.pushNotification(app, "法会", "今晚点灯", custom, message));
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf(nm).getNotification(321);
		assertNotNull("the pushed notification is shown", n);
		assertEquals("法会", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// A tap opens the app's launcher activity.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), open.getComponent());

		// After cancelling, a repeat with the same ids must post nothing, so an empty manager
		// proves it was dropped.
		nm.cancelAll();
		XGPushManager.pushNotification(app, "法会", "今晚点灯", custom, message);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the same message id is shown once", 0, shadowOf(nm).size());

		// Different ids with action_type 9, an action the app does not handle, still produce a
		// notification.
		XGPushManager.pushNotification(app, "法会", "今晚点灯", custom.replace("4242", "4243"), "{\"n_id\":323,\"action\":\"{\\\"action_type\\\":9}\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Notification unknown = shadowOf(nm).getNotification(323);
		assertEquals("an unknown action opens the app", open.getComponent(), shadowOf(unknown.contentIntent).getSavedIntent().getComponent());

		PushController.unregisterPusn(app);
		// With registration removed, delivery is refused and pushNotification returns false.
		assertFalse("no registration, no delivery", XGPushManager.pushNotification(app, "法会", "明晚点灯", custom, message.replace("321", "322")));
	}
}
