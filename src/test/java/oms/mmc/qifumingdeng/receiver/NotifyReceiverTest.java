/*
 * Checks NotifyReceiver, which posts a holiday notification at most once a day and resets its
 * daily alarm. setUp pins the default time zone to one where it is local noon and finds the
 * receiver instance registered from the manifest; tearDown restores the zone. withHolidays wraps
 * the application so the receiver reads a chosen list of dates in place of the holiday resource,
 * letting a test make today a holiday or not. notifyAlarms filters the alarm schedule down to
 * alarms whose pending intent targets NotifyReceiver.
 */
package oms.mmc.qifumingdeng.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.push.PushTest;
import oms.mmc.qifumingdeng.AppStartTest;
import oms.mmc.qifumingdeng.MainActivity;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;

/** The daily holiday notification and its next alarm. */
@RunWith(RobolectricTestRunner.class)
public class NotifyReceiverTest {

	private Application app;
	private NotificationManager nm;
	private TimeZone savedZone;
	/**
	 * Made explicit for NotifyReceiver in setUp and passed to direct onReceive calls.
	 */
	private final Intent broadcast = new Intent();
	private BroadcastReceiver receiver;

	@Before
	public void setUp() {
		savedZone = TimeZone.getDefault();
		// local noon, so that the two broadcasts of one test fall on one day
		TimeZone.setDefault(PushTest.zoneWhereItIsNow(12));
		app = RuntimeEnvironment.getApplication();
		nm = app.getSystemService(NotificationManager.class);
		broadcast.setClass(app, NotifyReceiver.class);
		// Uses the receiver Robolectric registered from the manifest; if several match, the last
		// one wins.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof NotifyReceiver) {
				receiver = w.getBroadcastReceiver();
			}
		}
		assertNotNull("NotifyReceiver is in the manifest", receiver);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Encodes a date as yyyymmdd: for example 5 March 2020 gives 2020*10000 + 3*100 + 5 =
	 * 20200305, the form the tests put in the holiday array.
	 */
	static int date(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** The app as the receiver sees it, with these holiday dates instead of the calendar's (today's date is not fixed). */
	private Context withHolidays(final int... dates) {
		final Resources base = app.getResources();
		// Answers only the holiday array id with the given dates and passes every other lookup to
		// the real resources.
		final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public int[] getIntArray(int id) {
				return id == R.array.qifumingdeng_local_push_time ? dates : super.getIntArray(id);
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	private List<ScheduledAlarm> notifyAlarms() {
		List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// Keeps only alarms whose saved intent names NotifyReceiver, so any other alarm the
			// app sets is ignored.
			if (NotifyReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * Tomorrow at the given hour with minute and second at zero, in the default zone.
	 */
	private static Calendar tomorrowAt(int hour) {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 1);
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		return next;
	}

	@Test
	public void launchSetsTheDailyAlarmAtNineAndTheAlarmNotifiesOnceADay() throws Exception {
		AppStartTest.launchToHome();

		// The launch itself stores the last notified time as now, within one minute.
		assertEquals("the first run is notified", System.currentTimeMillis(), SharedPreferencesUtils.getLastTime(app), 60 * 1000);
		assertEquals(1, notifyAlarms().size());
		// The first trigger is tomorrow at 9:00, within one second, and it repeats every 24 hours
		// (86400000 ms).
		assertEquals(tomorrowAt(9).getTimeInMillis(), notifyAlarms().get(0).triggerAtTime, 1000);
		assertEquals(24 * 60 * 60 * 1000L, notifyAlarms().get(0).interval);

		nm.cancelAll();
		// Firing the alarm on the same day must post nothing, because the launch already counted
		// as today's notice; the alarm is still set again, leaving exactly one.
		notifyAlarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a second broadcast the same day posts nothing", 0, shadowOf(nm).size());
		assertEquals("the alarm is replaced, not added", 1, notifyAlarms().size());
	}

	@Test
	public void todaysHolidayIsNotifiedAndTheAlarmFollowsTheSetTime() {
		// the set time (20:00) is not now: only the once-a-day rule applies
		app.getSharedPreferences("QifuMingdeng_localpush_pref", Context.MODE_PRIVATE).edit().putInt("hour", 20).putInt("minute", 0).commit();
		// Today and the day thirty days ahead are holidays, and today's notice must use entry 0 of
		// the holiday-name array.
		Context context = withHolidays(date(0), date(30));
		receiver.onReceive(context, broadcast);

		// The notification is found by the layout id, which the receiver uses as its notification
		// id.
		Notification n = shadowOf(nm).getNotification(R.layout.qifumingdeng_notify_layout);
		assertNotNull("today's holiday is notified", n);
		// Inflating the RemoteViews lets the test read the message text.
		View v = n.contentView.apply(app, new FrameLayout(app));
		String holiday = app.getResources().getStringArray(R.array.qifumingdeng_local_push_shijian)[0];
		assertEquals(app.getString(R.string.qifumingdeng_local_push_message, holiday),
				((TextView) v.findViewById(R.id.push_message_textView_noti_layout)).getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		assertEquals(1, notifyAlarms().size());
		assertEquals(tomorrowAt(20).getTimeInMillis(), notifyAlarms().get(0).triggerAtTime, 1000);
	}

	@Test
	public void dayThatIsNoHolidayPostsNothing() {
		// Yesterday and tomorrow are holidays but today is not: nothing is posted, yet the alarm
		// is still scheduled.
		receiver.onReceive(withHolidays(date(-1), date(1)), broadcast);

		assertEquals(0, shadowOf(nm).size());
		assertEquals(1, notifyAlarms().size());
	}
}
