/*
 * Splash screen that shows the app version, counts a use and refreshes the remaining paid days of
 * the currently chosen lamp, then opens MainActivity after three seconds and closes itself. All
 * lamp data lives in the "qifumingdeng" preferences under keys ending in the lamp position, such
 * as pay_day3 or date_year3. onCreate reads the chosen position and its purchase date. Only when a
 * date exists does it collect per-lamp values and call comtoTime, which compares that date with
 * now and writes either an overdue mark or the remaining days.
 */
package oms.mmc.qifumingdeng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import oms.mmc.app.BaseActivity;
import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.order.OrderMap;
import oms.mmc.order.OrderProvider;
import oms.mmc.qifumingdeng.pay.PayController;
import oms.mmc.qifumingdeng.util.AppUtils;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;
import oms.mmc.qifumingdeng.util.TimeUtil;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;

public class SplashActivity extends BaseActivity {
	/**
	 * 前面日期信息
	 */
	public int beforedate_year;
	public int beforedate_month;
	public int beforedate_day;
	public int beforedate_hour;
	public int beforedate_min;
	public int beforedate_sec;
	/**
	 * 现在日期TIME
	 */
	public long nowdate;
	public int nowdate_year;
	public int nowdate_month;
	public int nowdate_day;
	public int nowdate_hour;
	public int nowdate_min;
	public int nowdate_sec;

	private SharedPreferences shar;
	private SharedPreferences sharalipy;

	/**
	 * Indexed by lamp position; -1 marks a slot with no stored value. The loop in onCreate runs up
	 * to DengFoActivity.minagesids.length, so both arrays need at least that many entries.
	 */
	private Integer[] payDay = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };// 支付天数

	private Integer[] paydengposition = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };// 支付灯的ID

	/**
	 * Set to -1 when no position is saved, in which case keys such as pay_day-1 and date_year-1
	 * are read below.
	 */
	private int dengPosition;// 灯的ID
	private int dengpayDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_splash_activity_layout);
		shar = getSharedPreferences("qifumingdeng",
				Context.MODE_PRIVATE);
		boolean isInit = shar.getBoolean("isInit", false);
		if (!isInit) {
		}

		showVersion();
		MobclickAgent.updateOnlineConfig(this);
		SharedPreferencesUtils.addUseSoftTimes(this);
		sharalipy = getSharedPreferences("MMfile", Context.MODE_PRIVATE);
		dengPosition = shar.getInt("dengposition", -1);
		dengpayDay = shar.getInt("pay_day" + dengPosition, -1);
		beforedate_year = shar.getInt("date_year" + dengPosition, -1);
		beforedate_month = shar.getInt("date_month" + dengPosition, -1);
		beforedate_day = shar.getInt("date_day" + dengPosition, -1);
		beforedate_hour = shar.getInt("date_hour" + dengPosition, -1);
		beforedate_min = shar.getInt("date_min" + dengPosition, -1);
		beforedate_sec = shar.getInt("date_sec" + dengPosition, -1);
		nowdate = System.currentTimeMillis();// 获取现在时间
		// A year of -1 means no purchase date was saved for this lamp, so the expiry check is
		// skipped.
		if (beforedate_year != -1) {
			SharedPreferences.Editor edit = shar.edit();
			for (int i = 0; i < DengFoActivity.minagesids.length; i++) {
				if (shar.getInt("pay_dengposition" + i, -1) > -1) {// pay_dengposition0, pay_dengposition1 ...
					paydengposition[i] = shar.getInt("pay_dengposition" + i,
							-1);
					edit.putInt("pay_dengposition" + i, paydengposition[i]);
				}
				if (shar.getInt("pay_day" + i, -1) > -1) {// pay_day0, pay_day1 ...
					payDay[i] = shar.getInt("pay_day" + i, -1);
					edit.putInt("pay_day" + i, payDay[i]);
				}
			}
			edit.commit();
			comtoTime();
		}
		// Calling finish() removes the splash from the back stack, so Back in MainActivity does
		// not return here.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 3000);

	}

	private void showVersion() {
		String versionNum = AppUtils.getVersionName(this);
		TextView versionTv = (TextView) findViewById(R.id.version);
		versionTv.setText("V" + versionNum);
	}

	/**
	 * Creates two sample users with orders for pay items 0 and 1, each starting now with 365 days.
	 * It then marks the guide as shown, selects lamp 1 and sets isInit to true.
	 */
	private void insertSample() {
		final SharedPreferences.Editor editor = shar.edit();

		Calendar calendar = Calendar.getInstance();
		long milliseconds = calendar.getTimeInMillis();
        int [] payRecords = new int[]{
                0,1
        };
        for(int i = 0; i < payRecords.length;i++){
            PersonMap person = PersonMap.newInstance(getString(R.string.qifumingdeng_jiu_yonghu) +i, 0,0, 0, "QiFuMingDeng");
            person.putBoolean("PersonOldData", true);
            person.putLong("PersonQifuBeginTime", milliseconds);
            person.putInt("FoxiangPosition", payRecords[i]);
            person.putInt("PersonQifuDays", 365);//默认值
            UsersProvider.addPerson(this, person);

            OrderMap order = OrderMap.newInstance(person.getFingerPrint(), "QiFuMingDeng");
            String buyItemKey = PayController.PAY_ITEM_KEYS[payRecords[i]];
            order.putBoolean(buyItemKey, true);
            OrderProvider.addOrder(this,order);
        }

		editor.putBoolean("show_fo_yindao", true);
		editor.putInt("dengposition", 1);
        editor.putBoolean("isInit",true);
		editor.commit();

	}


	/**
	 * 将获得的时间转为long来比较
	 * 
	 * 1天=1000ms*60s*60min*24m=86400000ms 86400000ms*x=precedeTime
	 * 
	 * 这里precedeTime是指过了多少时间，x指的剩余的天数
	 */
	private void comtoTime() {
		Time t = new Time();
		t.set(nowdate); // 取得系统时间。

		nowdate_year = t.year;
		// Time.month counts from 0, so 1 is added to get 1 to 12 for TimeUtil.
		nowdate_month = t.month + 1;
		nowdate_day = t.monthDay;
		nowdate_hour = t.hour; // 0-23
		nowdate_min = t.minute;
		nowdate_sec = t.second;
		final String beforedate = TimeUtil.beginTime(beforedate_year,
				beforedate_month, beforedate_day, beforedate_hour,
				beforedate_min, beforedate_sec);
		final String nowdate_date = TimeUtil.endTime(nowdate_year, nowdate_month,
				nowdate_day, nowdate_hour, nowdate_min, nowdate_sec);

		final SharedPreferences.Editor sharedit = shar.edit();

		/**
		 * 经过的天数
		 */
		
		long guoDay = TimeUtil.TimediFF(beforedate, nowdate_date);

		// Example: with 365 paid days and 366 elapsed, the lamp is marked overdue and pay_day and
		// residueday are reset to -1; with 100 elapsed, residueday 265 is stored. When no pay_day
		// is saved, dengpayDay is -1, so any elapsed count of 0 or more takes the overdue branch.
		if (guoDay>dengpayDay) {// 如果经过的天数大于付款的天数
			// 说明时间过期了
			// 全部清除
				sharedit.putBoolean("overdue" + dengPosition, true);// 标记过期
				sharedit.putInt("pay_day" + dengPosition, -1);// 剩余天数
				sharedit.putLong("residueday" + dengPosition, -1);// 剩余天数
		} else {
			long residueDay = dengpayDay - guoDay;// 剩余过期时间
			if (residueDay >= 0) {
				// The guoday key has no position suffix, so it holds the elapsed days of whichever
				// lamp was checked last.
				sharedit.putLong("guoday", guoDay);// 经过天数
				sharedit.putLong("residueday" + dengPosition, residueDay);// 剩余天数
			}
		}
		sharedit.commit();
	}
	
	
	
}
