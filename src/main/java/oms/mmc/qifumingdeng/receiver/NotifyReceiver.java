/*
 * Drives a daily local reminder. onReceive loads the saved reminder hour and minute, re-arms a
 * repeating alarm for the next day that targets this same receiver, and decides whether to notify
 * now. A notice is considered once per calendar day. showNotify stamps the last-notified time,
 * then showDayForturneNotify posts a message only when today matches an entry in a resource table
 * of dates. The reminder time and the next table date live in static fields, so notifyNextAlarm
 * and getCalendarString depend on values loaded by earlier calls in the same process.
 */
package oms.mmc.qifumingdeng.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.numerology.Lunar;
import oms.mmc.numerology.LunarCalendarConvert;
import oms.mmc.qifumingdeng.MainActivity;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;
import oms.mmc.util.L;

public class NotifyReceiver extends BroadcastReceiver {
	
	/**
	 * Reassigned on every onReceive call; it holds the reminder time preferences.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Date of the table entry after today's match, set by showDayForturneNotify; -1 means none has
	 * been recorded yet, which getCalendarString prints as 0-0-0.
	 */
	private static int mYear = -1;
	private static int mDay;
	private static int mMonth;
	
	/**
	 * Layout resource id, also used as the notification id, so each new notice cancels and
	 * replaces the previous one.
	 */
	private static final int NOTIFY_LAYOUT_ID = R.layout.qifumingdeng_notify_layout;
	
	private static int mHour;
	private static int mMinute;

	public NotifyReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		/*-------------------- 获取推送时间/是否开启推送通知 -------------------*/
		mSharedPreferences = context.getSharedPreferences("QifuMingdeng_localpush_pref", Context.MODE_PRIVATE);
		// Defaults to 09:00 when no time has been saved.
		mHour = mSharedPreferences.getInt("hour", 9);
		mMinute = mSharedPreferences.getInt("minute", 0);
		
		/* --- 是否开启闹铃 ---*/
		if (!SharedPreferencesUtils.isEnablePush(context)) {
			// Returning before cancelAlarm leaves any alarm that is already registered untouched
			// while push is disabled.
			return;
		}
		// Cancels the current alarm before re-registering, so only the newly computed start time
		// is in effect.
		cancelAlarm(context);
		
		/* ---------------- 注册下一天的监听 -------------------*/
		notifyNextAlarm(context); // 下一天的注册
		
		/* ---------------- 判断是否显示通知栏的消息   -------------------*/
		Calendar calendar = Calendar.getInstance();
		// An exact hour and minute match shows the notice without checking the last-notified day.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		L.d("remind", "current hour:minute "+hour+":"+minute);
		
		// 准备判断是否符合显示通知
		if (hour == mHour && minute == mMinute) {
			showNotify(context);
		} else {
			// Otherwise the notice is shown only if nothing was stamped on the current calendar
			// day; -1 marks that showNotify has never run.
			long lasttime = SharedPreferencesUtils.getLastTime(context);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(lasttime);
			// The lunar conversion here only feeds the log line.
			Lunar lunar = LunarCalendarConvert.solarToLundar(cal);
			
			L.d("remind", "lasttime == y:"+lunar.getSolarYear()+" m:"+lunar.getSolarMonth()+" d:"+lunar.getSolarDay()+" h:"+lunar.getSolarHour() +" m:"+ lunar.getSolarMinute());
			L.d("remind", "lasttime="+lasttime);
			
			if (lasttime == -1) { // 第一次运行，显示通知
				showNotify(context);
			}
			else { // 判断上次时间
				// Today's fields must be read before the same Calendar is overwritten with
				// lasttime below.
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				
				calendar.setTimeInMillis(lasttime);
				int year0 = calendar.get(Calendar.YEAR);
				int month0 = calendar.get(Calendar.MONTH);
				int day0 = calendar.get(Calendar.DAY_OF_MONTH);
				
				// Compares year, month and day only, so a stamp from 23:59 yesterday still allows
				// a notice at 00:01 today.
				if (year != year0 || month0 != month || 
						day != day0) { // 当天没有粗发过，给予通知
					showNotify(context);
				}
			}
		}
	}
	
	/**
	 * 显示通知
	 * @param context
	 */
	public static void showNotify(Context context) {
		// 是否需要显示通知
		Calendar calendar = Calendar.getInstance();
		// The stamp is written before the date table is checked, so a day with no matching entry
		// still counts as handled for the once-per-day test.
		long todaytime = calendar.getTimeInMillis();
		
		// 更新通知的时间，并且不停止提醒
		SharedPreferencesUtils.setLastTime(context, todaytime);
		// Also re-enables push, which onReceive checks before doing anything else.
		SharedPreferencesUtils.setEnablePush(context, true);
		
		// 显示通知栏
		showDayForturneNotify(context);
	}
	
	
	
	/**
	 * 节日的推送消息
	 * @param context
	 */
	private static void showDayForturneNotify(Context context) {
		// 获取当前时间
		Calendar currentCalendar = Calendar.getInstance();
		// The two arrays are read in parallel: holidayNames[i] labels date[i].
		String[] holidayNames = context.getResources().getStringArray(R.array.qifumingdeng_local_push_shijian);
		int[] date = context.getResources().getIntArray(R.array.qifumingdeng_local_push_time);
		String pushMessage = null;
		int i=0;
		// Each entry packs a date as a YYYYMMDD integer: /10000 keeps YYYY, /100 % 100 keeps MM,
		// and % 100 keeps DD.
		for (i=0; i<date.length; i++) { // 遍历值时间
			int year = date[i]/10000; // 年份 
			int month = (date[i]/100) % 100; // 月份
			int day = date[i]%100; // 日期
			
			L.d("year"+"----------------"+year);
			L.d("month"+"----------------"+month);
			L.d("day"+"----------------"+day);
			
			Calendar holidayCalendar = Calendar.getInstance();
			holidayCalendar.set(year, month-1, day);
			holidayCalendar.getTimeInMillis(); // 转成毫秒
			
			// Calendar.MONTH is zero-based, hence the +1 to match the table's month.
			if (year == currentCalendar.get(Calendar.YEAR)  // 今天是否为该节日
					&& month == currentCalendar.get(Calendar.MONTH)+1 
					&& day == currentCalendar.get(Calendar.DATE)) {
				pushMessage = context.getString(R.string.qifumingdeng_local_push_message, holidayNames[i]); // 完整消息 
				L.d("pushMessage" + "----------" + pushMessage);
				
				// 设定下一个需要通知的日期
				if ( i < date.length - 1){ 	
					mYear = date[i+1]/10000; // 年份
					mMonth = date[i+1]/100 % 100; // 月份
					mDay = date[i+1]%100; // 日期
				}
				break;
			}
			
			// Reaching the last index without a match ends the method with no notification; a
			// match on the last index has already broken out above.
			if (i == date.length -1) { // 最后一个元素仍不匹配，不显示通知
				return ;
			}
		}
		
		
		// 定义Notification的点击事件跳转
		Intent intent = new Intent(context,MainActivity.class);
		// Request code 111 with FLAG_UPDATE_CURRENT reuses one pending intent that opens
		// MainActivity.
		PendingIntent pendingInent = PendingIntent.getActivity(context,111,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		//获取notificationManager
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_LAYOUT_ID);
		
		//初始化一个notification的实现类
		Notification nf = new Notification();
		nf.when = System.currentTimeMillis();
		//点击后自动删除
		nf.flags = Notification.FLAG_AUTO_CANCEL; 
		//在状态栏的icon
		nf.icon = R.drawable.qifumingdeng_icon;
		//设置点击事件
		nf.contentIntent = pendingInent;
		
		//初始化通知栏内容布局
		nf.contentView = new RemoteViews(context.getPackageName(), NOTIFY_LAYOUT_ID);
		// The text is the matched entry's name formatted into the push message string.
		nf.contentView.setTextViewText(R.id.push_message_textView_noti_layout, pushMessage);
		
		//消息通知
		nm.notify(NOTIFY_LAYOUT_ID, nf);
		
	}
	

	/**
	 * 注册下一天的
	 */
	public static void notifyNextAlarm(Context context) {
		
		/* 控制第二天 */
		Calendar calendar = Calendar.getInstance();
		// Targets tomorrow at mHour:mMinute:00, for example a run at 22:30 with 9:00 saved gives
		// 09:00 the next day; milliseconds are left as they were. mHour and mMinute are whatever
		// onReceive last loaded, or 0 before any call.
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.MINUTE, mMinute);
		calendar.set(Calendar.SECOND, 0);
		
		final long nextdaytime = calendar.getTimeInMillis();
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(nextdaytime);
		Lunar lunar = LunarCalendarConvert.solarToLundar(cal);
		L.d("remind", "next == y:"+lunar.getSolarYear()+" m:"+lunar.getSolarMonth()+" d:"+lunar.getSolarDay()+" h:"+lunar.getSolarHour() +" m:"+ lunar.getSolarMinute());
		
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotifyReceiver.class);
		// Request code 100, flags 0 and this component must match cancelAlarm, so both refer to
		// the same pending intent.
		PendingIntent operation = PendingIntent.getBroadcast(context, 100, i, 0);
		// RTC_WAKEUP with a daily interval keeps firing even if onReceive never gets to re-arm it.
		am.setRepeating(AlarmManager.RTC_WAKEUP, nextdaytime, AlarmManager.INTERVAL_DAY, operation);
	}
	
	public static void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotifyReceiver.class);
		// Rebuilds the identical pending intent so AlarmManager.cancel matches the one registered
		// by notifyNextAlarm.
		PendingIntent operation = PendingIntent.getBroadcast(context, 100, i, 0);
		am.cancel(operation);
	}
	
	public static String getCalendarString(long milliseconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		return getCalendarString(cal);
	}

	public static String getCalendarString(Calendar calendar) {
		int year = 0;
		int month = 0;
		int day  = 0;
		
		// The date comes from the next table entry, with a 1-based month, while the time comes
		// from the passed calendar.
		if (mYear != -1) {
			year = mYear;
			month = mMonth;
			day  = mDay;
		}
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		return String.format("下次通知时间:%d-%d-%d %d:%d:%d",
				year, month, day, hour, minute, second);
	}
	
	public static void remind(Context context) {
		Intent intent = new Intent(context, NotifyReceiver.class);
		// Sends an explicit broadcast to this receiver, which runs the full check in onReceive
		// immediately.
		context.sendBroadcast(intent);
	}

}
