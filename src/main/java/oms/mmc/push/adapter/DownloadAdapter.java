/*
 * Runs a download inside TrendsService. onStart reads the url, name, title and version extras that
 * PushAdapter.gotoDownload wrote and queues them on a DownloadManager stored in the service's data
 * map, so every DownloadAdapter in that service shares one manager. The adapter also listens to
 * progress: a finished download finishes the service, and onDestroy quits the manager once no
 * tasks remain.
 */
package oms.mmc.push.adapter;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import oms.mmc.push.DownloadManager;
import oms.mmc.push.TrendsAdapter;
import oms.mmc.push.TrendsService;

public class DownloadAdapter extends TrendsAdapter<TrendsService> implements DownloadManager.OnProgressLinstener {
	@Override
	public void onStart() {
		// 这个类用来接收下载数据
		Intent intent = getData("intent");
		// The host must have stored "intent" and "startId" in this adapter's data before onStart.
		getTrendsComponent().superOnStart(intent, (Integer) getData("startId"));
		final String url = intent.getStringExtra("url");
		final String name = intent.getStringExtra("name");
		final String title = intent.getStringExtra("title");
		final String version = intent.getStringExtra("version");
		DownloadManager manager = getDownloadManager();
		manager.addDownloadTask(url, name, title, version);
	}

	DownloadManager mDownloadManager;

	private DownloadManager getDownloadManager() {
		// 检测downloadManager有没有加入到trends当中
		if (getTrendsComponent().getData("downloadManager") == null) {
			mDownloadManager = new DownloadManager(getTrendsComponent());
			mDownloadManager.addOnProgressListener(this);
			getTrendsComponent().putData("downloadManager", mDownloadManager);
		}
		mDownloadManager = (DownloadManager) getTrendsComponent().getData("downloadManager");
		return mDownloadManager;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDownloadManager != null) {
			// mDownloadManager is null if onStart never ran; while tasks remain, the manager is
			// left running.
			if (mDownloadManager.getDownloadTaskSize() <= 0) {
				mDownloadManager.quit();
			}
		}
	}

	@Override
	public void onProgressPrepare(String taskurl, String taskname) {
	}

	@Override
	public void onProgressStart(String taskurl, String taskname, long size, long offset, int updateStep) {
	}

	@Override
	public void onProgressUpdate(String taskurl, String taskname, long size, long offset, int percent) {
	}

	@Override
	public void onProgressFinish(String taskurl, String taskname, File file) {
		// Any finished task ends the host, even if other tasks are still queued.
		getTrendsComponent().finish();
	}

	@Override
	public void onProgressStopping(String taskurl, String taskname) {
	}

	@Override
	public void onProgressStopped(String taskurl, String taskname, long size, long offset) {
	}

	@Override
	public void onProgressError(String taskurl, String taskname) {
	}

	public static void setPostIntent(Context context, Intent intent) {
		intent.putExtra("class_name", DownloadAdapter.class.getName());
		TrendsAdapter.setPostIntent(context, intent);
	}
}
