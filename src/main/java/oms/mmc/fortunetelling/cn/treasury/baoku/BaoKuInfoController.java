/*
 * Owns the screen's item list and keeps each item's state in step with a shared DownloadManager.
 * Loaded items get their first states from installed packages and running downloads. User actions
 * add or remove download tasks. Progress callbacks change states by package name. Every change
 * ends with the listener's update(), except progress that arrives while paused, which onResume
 * later redraws. onDestroy must be called to unregister from the shared manager.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.push.DownloadManager;

/**
 * 宝库列表的状态与下载控制：通过push/DownloadManager下载应用，把下载进度转成各项的状态
 * (0:未安装 1:下载中 2:安装中 3:已安装)，状态变化后通知界面update()。
 * 同一应用进程里的宝库界面共用一个DownloadManager，所以各界面看到同样的下载任务。
 */
public class BaoKuInfoController implements DownloadManager.OnProgressLinstener {

	public interface OnControllerListener {
		/** 列表中某些项的状态变化了 */
		void update();
	}

	/**
	 * Cached together with the context it was built from. A different context creates a new
	 * manager and replaces the cached one for all later controllers.
	 */
	private static DownloadManager sDownloadManager;
	private static Context sManagerContext;

	private final Activity mActivity;
	private final OnControllerListener mListener;
	private final DownloadManager mDownloadManager;
	/**
	 * Grows only by appended pages. The activity's adapter reads this same list object.
	 */
	private final List<BaoKuItemInfo> mList = new ArrayList<BaoKuItemInfo>();
	/**
	 * While true, progress callbacks still change states but skip the redraw.
	 */
	private boolean mPaused = false;

	/** 需在主线程创建，下载进度在主线程回调 */
	public BaoKuInfoController(Activity activity, OnControllerListener listener) {
		mActivity = activity;
		mListener = listener;
		mDownloadManager = getDownloadManager(activity.getApplicationContext());
		// Undone in onDestroy. Without that, the shared manager would keep calling a finished
		// screen.
		mDownloadManager.addOnProgressListener(this);
	}

	private static synchronized DownloadManager getDownloadManager(Context appContext) {
		if (sDownloadManager == null || sManagerContext != appContext) {
			sDownloadManager = new DownloadManager(appContext);
			sManagerContext = appContext;
		}
		return sDownloadManager;
	}

	public void addBaoKuItemInfoList(List<BaoKuItemInfo> list) {
		// Not synchronized. It is only called from the main thread, while setupDownloadBaokuItem
		// works on separate page lists.
		mList.addAll(list);
	}

	public List<BaoKuItemInfo> getBaoKuItemInfoList() {
		return mList;
	}

	/**
	 * 设置新加载的各项的状态：已安装的为3(版本低于服务端的可更新)，正在下载的为1。可在后台线程调用。
	 */
	public void setupDownloadBaokuItem(List<BaoKuItemInfo> list) {
		// BaoKuData sets the installed state and update flag first. The download scan then
		// overrides matches, so an app that is installed and also downloading shows as
		// downloading.
		BaoKuData.setupBaokuListPackageData(mActivity, list);
		List<DownloadManager.DownloadData> downloads = mDownloadManager.getDownloadList();
		for (BaoKuItemInfo info : list) {
			for (DownloadManager.DownloadData data : downloads) {
				// Downloads match by package name, which addDownloadTask passes as the task name.
				if (data.name != null && data.name.equals(info.getAppInfo().getPackageName())) {
					info.setState(BaoKuItemInfo.STATE_DOWNLOADING);
				}
			}
		}
	}

	/** 开始下载该应用 */
	public void addDownloadTask(BaoKuItemInfo info) {
		AppInfo app = info.getAppInfo();
		// The download URL is built from the server id, and removeDownloadTask rebuilds the same
		// URL to find the task. The package name is the task name that progress callbacks report
		// back.
		mDownloadManager.addDownloadTask(BaoKuData.getRequestAppDownloadUrl(app.getId()), app.getPackageName(),
				app.getPluginName(), String.valueOf(app.getVersionCode()));
		// Set at once rather than waiting for onProgressPrepare, so the button switches to cancel
		// straight away.
		info.setState(BaoKuItemInfo.STATE_DOWNLOADING);
		mListener.update();
	}

	/** 取消该应用的下载 */
	public void removeDownloadTask(BaoKuItemInfo info) {
		mDownloadManager.removeDownloadTask(BaoKuData.getRequestAppDownloadUrl(info.getAppInfo().getId()));
		// Reset to none even for an installed app being updated. The next onResume re-reads
		// installs and restores installed.
		info.setState(BaoKuItemInfo.STATE_NONE);
		mListener.update();
	}

	/** 回到界面时重新查看安装情况(可能刚安装或卸载了应用) */
	public void onResume() {
		mPaused = false;
		for (BaoKuItemInfo info : mList) {
			// Downloading items are kept as they are. All others are reset first, so an app
			// uninstalled in the meantime drops back to none before installs are re-read.
			if (info.getState() != BaoKuItemInfo.STATE_DOWNLOADING) {
				info.setState(BaoKuItemInfo.STATE_NONE);
				info.setCanUpdate(false);
			}
		}
		BaoKuData.setupBaokuListPackageData(mActivity, mList);
		mListener.update();
	}

	public void onPause() {
		mPaused = true;
	}

	/** 界面结束，下载继续进行 */
	public void onDestroy() {
		mDownloadManager.removeOnProgressListener(this);
	}

	private void setState(String packageName, int state) {
		for (BaoKuItemInfo info : mList) {
			// Every item with that package name changes, so duplicate entries stay in step. Items
			// without a package name never match.
			if (info.getAppInfo().getPackageName() != null && info.getAppInfo().getPackageName().equals(packageName)) {
				info.setState(state);
			}
		}
		// While paused only the data changes; onResume redraws everything.
		if (!mPaused) {
			mListener.update();
		}
	}

	@Override
	public void onProgressPrepare(String url, String name) {
		setState(name, BaoKuItemInfo.STATE_DOWNLOADING);
	}

	@Override
	public void onProgressStart(String url, String name, long size, long progress, int percent) {
		setState(name, BaoKuItemInfo.STATE_DOWNLOADING);
	}

	/**
	 * Percentages are ignored; rows show no progress value.
	 */
	@Override
	public void onProgressUpdate(String url, String name, long size, long progress, int percent) {
	}

	/**
	 * Installing lasts until the next onResume re-checks the package and finds it installed or
	 * not.
	 */
	@Override
	public void onProgressFinish(String url, String name, File file) {
		// DownloadManager已打开安装界面
		setState(name, BaoKuItemInfo.STATE_INSTALLING);
	}

	@Override
	public void onProgressStopping(String url, String name) {
	}

	@Override
	public void onProgressStopped(String url, String name, long size, long progress) {
		// Stopped and failed downloads both return the item to none, giving the download button
		// back.
		setState(name, BaoKuItemInfo.STATE_NONE);
	}

	@Override
	public void onProgressError(String url, String name) {
		setState(name, BaoKuItemInfo.STATE_NONE);
	}
}
