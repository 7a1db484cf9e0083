/*
 * Counts app launches and, on create, opens the treasury page either every configured number of
 * launches or once a stored time gap has passed. On back, it decides between a download dialog for
 * the LingJi app, that app's own back handling, or simply finishing the activity. The show and
 * download flags and the back-count limit are read from default shared preferences once, in init,
 * while the launch count, last-show time and gap are read again on each onCreate. Construct it
 * with the host activity, then forward that activity's onCreate and back events to it.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import oms.mmc.fortunetelling.cn.treasury.baoku.LingJiUtil;
import oms.mmc.tools.CNLingJiReturn;
import oms.mmc.util.L;

/**
 * 宝库插件的总Controller
 * 
 */
public class BaoKuController {

	private CNLingJiReturn mReturn;
	private SharedPreferences mSP;
	private Activity mActivity;

	private boolean enableShowBaoKu = true;
	private boolean enableShowLingJi = true;
	private boolean enableDownloadLingJi = true;
	private int mShowCount = SHOW_TIME_COUNT;
	/**
	 * Launch interval for the count-based trigger; -1, the value left by the one-argument
	 * constructor, turns that trigger off.
	 */
	private int mInterval = -1;
	/**
	 * Multiplier for the next count-based show, persisted under BAOKU_SHOW_ADD_TIME and starting
	 * at 1.
	 */
	private int showAdd = 0;

	public static final String BAOKU_ENABLE_SHOWBAOKU_KEY = "baoku_enable_show";// 是否开启显示宝库
	public static final String BAOKU_ENABLE_SHOWLINGJI_KEY = "baoku_enable_show_lingji";// 是否开启回退显示灵机妙算
	public static final String BAOKU_ENABLE_DOWNLOADLINGJI_KEY = "baoku_enable_download_lingji";// 是否开启显示下载灵机妙算
	public static final String BAOKU_SHOW_TIME_GAP_KEY = "baoku_show_time_gap";// 显示宝库页面的时间间隔
	public static final String BAOKU_LAST_SHOW_KEY = "baoku_last_show";// 上次显示宝库的时间
	public static final String BAOKU_LINGJI_COUNT_KEY = "baoku_lingji_count";// 程序显示回退次数
	public static final String BAOKU_SHOW_TIME_KEY = "baoku_show_time";// 程序打开次数
	public static final String BAOKU_SHOW_ADD_TIME = "baoku_show_add";
	private static final int SHOW_TIME_COUNT = 10;
	private static final long DEFAULT_SHOW_TIME = 1000 * 60 * 60 * 24;// 一天的时长

	public BaoKuController(Activity calledActivity) {
		mActivity = calledActivity;
		init();
	}
	
	public BaoKuController(Activity calledActivity, int interval) {
		mActivity = calledActivity;
		mInterval = interval;
		init();
	}

	private void init() {
		mReturn = new CNLingJiReturn(mActivity);
		mSP = PreferenceManager.getDefaultSharedPreferences(mActivity);
		enableShowBaoKu = mSP.getBoolean(BAOKU_ENABLE_SHOWBAOKU_KEY, true);
		enableDownloadLingJi = mSP.getBoolean(BAOKU_ENABLE_DOWNLOADLINGJI_KEY, true);
		enableShowLingJi = mSP.getBoolean(BAOKU_ENABLE_SHOWLINGJI_KEY, true);
		// Defaults to 10 launches before onBack may offer the download dialog.
		mShowCount = mSP.getInt(BAOKU_LINGJI_COUNT_KEY, SHOW_TIME_COUNT);
	}

	/**
	 * 统计打开次数，并按条件显示宝库
	 */
	public void onCreate(Bundle savedInstanceState) {
		int count = mSP.getInt(BAOKU_SHOW_TIME_KEY, 0);
		showAdd = mSP.getInt(BAOKU_SHOW_ADD_TIME, 1);
		// Counts this launch before comparing, so the first launch sees count 1.
		count++;
		mSP.edit().putInt(BAOKU_SHOW_TIME_KEY, count).commit();
		
		if (enableShowBaoKu) {
			if (L.Debug) {
				L.i("[baoku] 累计打开次数：" + count + " 显示次数："+showAdd * mInterval);
			}
			// With interval 5, the page shows at launch 5, showAdd becomes 2, and the next show is
			// at launch 10. When the counts miss, the time-gap branch below is used instead.
			if (count == showAdd * mInterval && mInterval != -1) {
				mSP.edit().putInt(BAOKU_SHOW_ADD_TIME, ++showAdd).commit();
				startBaoku();
			} else {
				long showTime = mSP.getLong(BAOKU_SHOW_TIME_GAP_KEY, DEFAULT_SHOW_TIME);
				long now = System.currentTimeMillis();
				long time = mSP.getLong(BAOKU_LAST_SHOW_KEY, -1);
				// The first launch only records the time, so the gap check can first pass one full
				// gap later.
				if (time == -1) {
					// 第一次启动程序
					mSP.edit().putLong(BAOKU_LAST_SHOW_KEY, now).commit();
				} else {
					long gap = now - time;
					// Uses the stored gap, or one day if setShowTimeGap was never called.
					if (gap >= showTime) {
						mSP.edit().putLong(BAOKU_LAST_SHOW_KEY, now).commit();
						startBaoku();
					}
				}
			}
		}
	}

	private void startBaoku() {
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. The page opens one second later.
		new Handler().postDelayed(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				BaoKuActivity.goBaoKu(mActivity, true);
			}
		}, 1000);
	}

	public void onBack() {
		boolean isInstall = mReturn.isInstallLingJiMiaoXuan();
		if (enableDownloadLingJi && enableShowLingJi && !isInstall) {
			// Compares the persisted launch count from onCreate with mShowCount.
			int count = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt(BAOKU_SHOW_TIME_KEY, 0);
			if (count >= mShowCount) {
				// 单纯显示下载灵机妙算
				boolean result = LingJiUtil.showDownloadLingJiDialog(mActivity, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onFinish();
					}
				});
				// A false result means no dialog was shown, so the activity finishes now;
				// otherwise it finishes when the dialog button is clicked.
				if (!result) {
					onFinish();
				}
			} else {
				onFinish();
			}

		} else if (enableShowLingJi && isInstall) {
			//需要显示灵机妙算并且安装了
			mReturn.onBack();// 显示灵机妙算或者其他
			onFinish();
			BaoKuActivity.overridePendingTransition(mActivity, 0, 0);
		} else {
			onFinish();
		}
	}

	public void onFinish() {
		mActivity.finish();
	}

	/**
	 * 设置是否允许显示宝库插件
	 * 
	 * @default true
	 * @param isEnable
	 */
	public void setEnableShowBaoKu(boolean isEnable) {
		// Changes only this instance. init reads the same-named preference key, which this class
		// never writes.
		enableShowBaoKu = isEnable;
	}

	/**
	 * 是否允许显示灵机妙算
	 * 
	 * @default true
	 * @param isEnable
	 */
	public void setEnableShowLingJi(boolean isEnable) {
		enableShowLingJi = isEnable;
	}

	/**
	 * 是否显示下载灵机妙算Dialog
	 * 
	 * @default true
	 * @param isEnable
	 */
	public void setEnableDownloadLingJi(boolean isEnable) {
		enableDownloadLingJi = isEnable;
	}

	/**
	 * 宝库插件显示时间间隔
	 * 
	 * @default 24hours
	 * @param time毫秒
	 */
	public void setShowTimeGap(long time) {
		// Persisted at once and read again on the next onCreate.
		mSP.edit().putLong(BAOKU_SHOW_TIME_GAP_KEY, time).commit();
	}

	/**
	 * 显示灵机妙算回退插件的次数限制
	 * 
	 * @default 10
	 * @param count
	 */
	public void setMaxShowCount(int count) {
		// Updates both the field used by onBack and the preference that init reads.
		mShowCount = count;
		mSP.edit().putInt(BAOKU_LINGJI_COUNT_KEY, count).commit();
	}

}
