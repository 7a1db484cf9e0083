/*
 * Runs a pass on a worker thread each time the service is created or started. The pass fetches the
 * newest AppInfo list through BaoKuData and finds the first listed app with no launch intent on
 * this device. It writes that app's download URL, package, title, version and introduction into
 * the SHARE_FILE_NAME preferences, where a later download step can read them. Each pass overwrites
 * the last pick. If the fetch returns null, or every app is installed, nothing is written.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service;

import static oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis.Contants.SHARE_FILE_NAME;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuData;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuItemInfo;
import oms.mmc.util.L;

public class XiazaiService extends Service {

	private SharedPreferences sp;
	private BaoKuData mBaoKuData;
	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE);
		// 获取baoKuData类
		mBaoKuData = new BaoKuData(BaoKuData.TYPE_NEWEST);
		// 开启多线程
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Reads the sp and mBaoKuData fields as they stand when the thread runs, not when it was
	 * created.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 解析数据
			List<AppInfo> appinfolist = mBaoKuData.nextData();
			List<BaoKuItemInfo> infolist = null;
			// A null list leaves infolist null and takes the logging branch. An empty list gives
			// an empty infolist, so nothing is written and nothing is logged.
			if (appinfolist != null) {
				infolist = new ArrayList<BaoKuItemInfo>();
				for (AppInfo info : appinfolist) {
					infolist.add(new BaoKuItemInfo(info));
				}
			}
			if (infolist != null) {
				for (int j = 0; j < infolist.size(); j++) {

					final AppInfo baoKuInfo = infolist.get(j).getAppInfo();
					// 判断手机中是否安装了这个程序

					boolean isInstalled = isAvilible(getApplicationContext(),
							baoKuInfo.getPackageName());
					// Only the first uninstalled app is stored. The break ends the pass, and each
					// key overwrites the value from any earlier pass.
					if (!isInstalled) {
						// 存入sp文件进行下载
						SharedPreferences.Editor editor = sp.edit();
						String url = BaoKuData.getRequestAppDownloadUrl(baoKuInfo.getId());
						final String pkg = baoKuInfo.getPackageName();
						final String title = baoKuInfo.getPluginName();
						final String version = String.valueOf(baoKuInfo.getVersionCode());
						editor.putString("url", url);
						editor.putString("taskname", pkg);
						editor.putString("title", title);
						editor.putString("version", version);
						editor.putString("des", baoKuInfo.getIntroduction1());
						// commit writes synchronously, which is acceptable here because this runs
						// on the worker thread.
						editor.commit();
						infolist.get(j).setState(BaoKuItemInfo.STATE_INSTALLED);
						L.i("infolist", "已经找到没安装的应用");
						break;
					}
				}
			} else {
				L.i("infolist", "infolist数据为空");
			}
		}
	};

	/**
	 * 判断手机中是否安装了该应用
	 */
	private boolean isAvilible(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packagename);
		return intent == null ? false : true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		sp = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE);
		// 获取baoKuData类
		mBaoKuData = new BaoKuData(BaoKuData.TYPE_NEWEST);
		// 开启多线程
		if (thread != thread) {
			thread = null;
		}
		// Every start launches a new thread with a fresh BaoKuData; earlier threads are left to
		// finish on their own.
		thread = new Thread(runnable);
		thread.start();
	}

}
