/*
 * Queues app-package download tasks and runs them one at a time on a background HandlerThread,
 * resuming partial downloads from a cache file with an HTTP Range header. Each state change is
 * copied into a Message and posted to a Handler on the constructing thread, which updates one
 * shared status-bar notification and calls the registered listeners. When a download completes and
 * the file parses as a package, the installer is launched. Connectivity broadcasts and every
 * finished task call the synchronized processData, which either starts the next queued task or
 * shuts the worker thread down. removeDownloadTask and quit stop work through a shared volatile
 * flag, and removeDownloadTask also shuts down the live HTTP connection.
 */
package oms.mmc.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import oms.mmc.R;
import oms.mmc.util.L;
import oms.mmc.util.NetUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadManager implements Handler.Callback {
    /**
     * Evaluated once at class load from the external storage root; the finished .apk files go
     * under DOWNLOAD_DIR and partial .temp files go under the hidden .cache folder.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/pushNotification";
    public static final String DOWNLOAD_DIR = BASE_DIR + "/app";
    public static final String DOWNLOAD_CACHE_DIR = DOWNLOAD_DIR + "/.cache";
    private static final String APK_SUFFIX = "apk";

    /**
     * Percent last shown in the notification. It is read and written only in onProgressAction on
     * the main handler's thread and is shared by all tasks, and a START message resets it to 0.
     */
    private int lastPercent = 0;

    /**
     * Status codes travel in Message.arg1 and select both the notification layout and the listener
     * callback.
     */
    public static final int STATUS_TYPE_PREPARE = 0;
    public static final int STATUS_TYPE_START = 1;
    public static final int STATUS_TYPE_UPDATE = 2;
    public static final int STATUS_TYPE_FINISH = 3;
    public static final int STATUS_TYPE_STOPPING = 4;
    public static final int STATUS_TYPE_STOPPED = 5;
    public static final int STATUS_TYPE_ERROR = 6;

    /**
     * Error codes are negative, travel in Message.arg2 and are mapped to a user-facing string by
     * getErrorTypeString; arg2 is 0 when there is no error.
     */
    private static final int ERROR_TYPE_REQUEST_URL = -1;
    private static final int ERROR_TYPE_NONETWORK = -2;
    private static final int ERROR_TYPE_NETWORKABORT = -3;
    private static final int ERROR_TYPE_TIMEOUT = -4;
    private static final int ERROR_TYPE_NOSPACE = -5;
    private static final int ERROR_TYPE_PACKAGE = -6;

    /**
     * Minimum rise in percent between two notification refreshes, so progress updates are not all
     * posted to the status bar.
     */
    private static final int SHOW_NOTIFY_GAP = 7;

    /**
     * Callbacks run on the thread whose Looper backs mMainHandler, which is the thread that
     * constructed the manager, never on the download thread.
     */
    public static interface OnProgressLinstener {
        void onProgressPrepare(String url, String name);

        void onProgressStart(String url, String name, long size, long progress, int percent);

        void onProgressUpdate(String url, String name, long size, long progress, int percent);

        void onProgressFinish(String url, String name, File file);

        void onProgressStopping(String url, String name);

        void onProgressStopped(String url, String name, long size, long progress);

        void onProgressError(String url, String name);
    }

    /**
     * Mutable task record. The download thread writes its progress fields while the main thread
     * reads them, and getDownloadList exposes shallow clones so callers cannot change the live
     * record.
     */
    public static class DownloadData implements Cloneable {
        public String url;
        public String name;
        public String title;
        public String version;

        /**
         * Used as the notification id for this task; each record draws it from a new generator
         * seeded with the current time.
         */
        public int id = new Random(System.currentTimeMillis()).nextInt() + 1000;

        public int status; // 当前状态
        public int percent; // 完成的百分比
        public long size = 0; // 总体大小
        public long progress = 0; // 完成的大小

        /**
         * Checked by the read loop before every chunk and by exceptionWork to tell a requested
         * stop from a network failure; once set, getDownloadingData no longer reports the task as
         * downloading.
         */
        volatile boolean isStop = false; // 是否停止, 改变之后, 可能下载还卡在某个点, 点程序可能会停住, 等待 下载线程停止
        /**
         * Incremented only in exceptionWork for failures that were not a requested stop; it is
         * logged but does not limit retries.
         */
        int errorTimes = 0; // 错误次数
        /**
         * Set only while a request is in flight, so removeDownloadTask can shut the connection
         * down from another thread and unblock a pending read.
         */
        HttpClient httpclient;

        private DownloadData(String url, String name, String title, String version) {
            this.url = url;
            this.name = name;
            this.title = title;
            this.version = version;
        }

        /**
         * Object.clone gives a shallow copy that shares the strings and the httpclient reference;
         * callers skip a null result.
         */
        @Override
        protected DownloadData clone() {
            DownloadData dd = null;
            try {
                dd = (DownloadData) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return dd;
        }
    }

    final Context mContext;
    /**
     * Waiting tasks only: the worker polls the head off before downloading it, so the running task
     * is never in this queue.
     */
    private ConcurrentLinkedQueue<DownloadData> mRequestDownloadQueue;
    private HashSet<OnProgressLinstener> mProgressListeners;
    /**
     * Volatile because processData may replace or null it from either thread; readers copy it to a
     * local once before use.
     */
    private volatile DownloadThread mDownloadThread;
    private Handler mMainHandler;

    public DownloadManager(Context context) {
        mContext = context;
        mRequestDownloadQueue = new ConcurrentLinkedQueue<DownloadManager.DownloadData>();
        mProgressListeners = new HashSet<OnProgressLinstener>();
        // A Handler built without a Looper binds to the current thread's Looper, so the
        // constructor must run on a thread that has one (normally the main thread), and every
        // progress message is handled there.
        mMainHandler = new Handler(this);

        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 注册网络改变监听器
        IntentFilter mFilter = new IntentFilter();
        // The receiver calls processData on every connectivity change; quit unregisters it, so
        // quit must be called once before the manager is discarded.
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Only the progress message id is acted on; returning true marks every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MESSAGE_ONPROGRESS_MESSAGE:
            onProgressAction(msg);
            break;
        }
        return true;
    }

    public void addOnProgressListener(OnProgressLinstener listener) {
        mProgressListeners.add(listener);
    }

    public void removeOnProgressListener(OnProgressLinstener listener) {
        mProgressListeners.remove(listener);
    }

    /**
     * 添加离线下载任务
     * 
     * @param url 下载地址
     * @param name 应用包名
     * @param title 应用名称
     * @param version 应用版本号
     */
    public void addDownloadTask(String url, String name, String title, String version) {

        // Null or empty URLs are ignored silently with no toast.
        if (isStringNull(url)) {
            return;
        }

        // 先检测是否存在相同地址的下载任务
        for (DownloadData data : mRequestDownloadQueue) {
            // Only waiting tasks are compared, so a URL equal to the task now downloading is
            // accepted and queued again.
            if (url.equals(data.url)) {
                L.i(TAG, "已存在相同任务");
                Toast.makeText(mContext, R.string.oms_mmc_push_download_tip_task_exist,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        DownloadData downloadData = new DownloadData(url, name, title, version);
        String tips = mContext.getString(R.string.oms_mmc_push_download_tip_task_added, title);
        Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
        addDownloadTask(downloadData);
    }

    /**
     * 添加离线下载任务
     * 
     * @param data 下载任务的信息
     */
    private void addDownloadTask(DownloadData data) {
        // Order matters: the task is queued before processData runs so that the worker can poll
        // it, and the PREPARE message is posted first so listeners see the task before START. This
        // method is also called from the download thread when a failed task is requeued.
        data.status = STATUS_TYPE_PREPARE;
        mRequestDownloadQueue.offer(data); // 添加进入队列
        mMainHandler.sendMessage(getMessage(data)); // 发送数据
        processData(); // 数据处理
    }

    /**
     * 移除离线下载
     * 
     * @param url 下载地址
     */
    public void removeDownloadTask(String url) {
        // A running task is stopped through its flag and its connection; a waiting task is just
        // dropped from the queue. The first match wins in either case.
        if (isStringNull(url)) {
            return;
        }

        // 先检测正在下载的列表
        DownloadData downloading = getDownloadingData();
        if (downloading != null && downloading.url.equals(url)) {
            L.d(TAG, "正在移除下载中的任务...");
            // The message copies the status when it is built, so listeners get STOPPING now; the
            // final STOPPED comes from the download thread once the read loop or the request
            // unwinds.
            downloading.status = STATUS_TYPE_STOPPING;
            mMainHandler.sendMessage(getMessage(downloading));
            downloading.isStop = true;
            if (downloading.httpclient != null) {
                // 终止当前请求
                downloading.httpclient.getConnectionManager().shutdown();
            }
        } else {
            // 从等待队列中移除
            for (DownloadData data : mRequestDownloadQueue) {
                if (url.equals(data.url)) {
                    mRequestDownloadQueue.remove(data);

                    data.status = STATUS_TYPE_STOPPED;
                    data.isStop = true;
                    mMainHandler.sendMessage(getMessage(data));
                    break;
                }
            }
        }
    }

    /**
     * 获取离线下载列表
     * 
     * @return 返回所有离线下载的列表, 并不返回本身的对象
     */
    public List<DownloadData> getDownloadList() {
        // The running task comes first, followed by the waiting tasks in queue order. Each entry
        // is a snapshot clone, so later progress is not reflected in it.
        List<DownloadData> list = new ArrayList<DownloadData>();

        DownloadData downloading = getDownloadingData();
        if (downloading != null) {
            DownloadData downloadData = downloading.clone();
            if (downloadData != null) {
                list.add(downloadData);
            }
        }

        for (DownloadData data : mRequestDownloadQueue) {
            DownloadData downloadData = data.clone();
            if (downloadData != null) {
                list.add(downloadData);
            }
        }

        return list;
    }

    /**
     * 获取当前下载的任务数量
     * 
     * @return 下载任务数量
     */
    public int getDownloadTaskSize() {
        // Counts the running task as 1 when present and not stopped; for example, one download in
        // progress plus two waiting gives 3.
        int size = 0;
        if (isDownloading()) {
            size++;
        }
        size += mRequestDownloadQueue.size();
        return size;
    }

    /**
     * Listeners and waiting tasks are discarded first, so later messages reach no one; the running
     * task only gets its stop flag, and its loop exits before its next read.
     */
    public void quit() {
        mContext.unregisterReceiver(mReceiver);
        mProgressListeners.clear();
        mRequestDownloadQueue.clear();

        if (isDownloading()) {
            // 取消通知
            mNotificationManager.cancelAll();
        }

        // 终止当前请求
        DownloadData downloading = getDownloadingData();
        if (downloading != null) {
            downloading.isStop = true;
        }
    }

    /**
     * On any connectivity change, processData either resumes the queue or cancels the pending
     * start request while the network is down.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d(TAG, "网络变化了..");
            processData();
        }
    };

    /**
     * False both when the worker is idle and when the current task has been asked to stop.
     */
    private boolean isDownloading() {
        return getDownloadingData() != null;
    }

    /** 正在下载(未停止)的任务, 没有则为null; 下载线程随时可能清空这些字段, 所以各读一次 */
    private DownloadData getDownloadingData() {
        DownloadThread thread = mDownloadThread;
        DownloadData data = thread == null ? null : thread.mDownloadingData;
        return data == null || data.isStop ? null : data;
    }

    /**
     * Unknown codes, including 0, return null, which leaves the message text empty.
     */
    private String getErrorTypeString(int type) {
        String errorString = null;
        switch (type) {
        case ERROR_TYPE_REQUEST_URL: {
            errorString = mContext.getString(R.string.oms_mmc_push_message_error_timeout);
            break;
        }
        case ERROR_TYPE_NONETWORK: {
            errorString = mContext.getString(R.string.oms_mmc_push_message_error_nonetwork);
            break;
        }
        case ERROR_TYPE_NETWORKABORT: {
            errorString = mContext.getString(R.string.oms_mmc_push_message_error_networkabort);
            break;
        }
        case ERROR_TYPE_TIMEOUT: {
            errorString = mContext.getString(R.string.oms_mmc_push_message_error_timeout);
            break;
        }
        case ERROR_TYPE_NOSPACE: {
            errorString = mContext.getString(R.string.oms_mmc_push_message_error_nospace);
            break;
        }
        case ERROR_TYPE_PACKAGE: {
            errorString = mContext.getString(R.string.oms_mmc_push_message_error_package);
            break;
        }
        default:
            break;
        }
        return errorString;
    }
    
    /**
     * Both notification fields are used only on the main handler's thread through getNotification
     * and onProgressAction.
     */
    final NotificationManager mNotificationManager;
	/**
	 * One Notification object is shared by all tasks and rewritten in place on each call; the
	 * notify id decides which status-bar entry it updates.
	 */
	private Notification mNotification;

	/**
	 * Reads title, percent and id from the message bundle and the status from arg1. Each call
	 * first hides the progress row and the message text, then the matching status case shows what
	 * it needs, so a stale progress bar never stays visible under an error.
	 */
	private Notification getNotification(Message msg) {
		Bundle data = msg.getData();
        String title = data.getString("title");
        int percent = data.getInt("percent");
        int id = data.getInt("id");
        if(mNotification == null){
        	mNotification = new Notification();
        	mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.oms_mmc_push_download_notify_layout);
        }
        mNotification.contentView.setImageViewResource(R.id.notify_icon_img, android.R.drawable.stat_sys_download);
        mNotification.when = System.currentTimeMillis();
        
        mNotification.contentView.setTextViewText(R.id.notify_title_text, title);
        mNotification.contentView.setViewVisibility(R.id.notify_top_layout, View.GONE);
        mNotification.contentView.setViewVisibility(R.id.notify_message_text, View.GONE);
        
        String message = null;
        // PREPARE has no case here and only sets the title; onProgressAction does not call this
        // method for PREPARE anyway.
        switch (msg.arg1) {
        case STATUS_TYPE_START:
        	mNotification.icon = android.R.drawable.stat_sys_download;
        	mNotification.contentView.setViewVisibility(R.id.notify_top_layout, View.VISIBLE);
        	// Ongoing and no-clear flags keep the notification pinned while bytes are arriving.
        	mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        	mNotification.contentView.setProgressBar(R.id.notify_progressbar, 100, percent, false);
        	 mNotification.contentView.setTextViewText(R.id.notify_percent_text, String.format("%3d%%", percent));
            break;
        case STATUS_TYPE_UPDATE:
        	mNotification.icon = android.R.drawable.stat_sys_download;
        	mNotification.contentView.setViewVisibility(R.id.notify_top_layout, View.VISIBLE);
        	mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        	mNotification.contentView.setProgressBar(R.id.notify_progressbar, 100, percent, false);
        	 mNotification.contentView.setTextViewText(R.id.notify_percent_text, String.format("%3d%%", percent));
            break;
        case STATUS_TYPE_FINISH:
        	// For FINISH this method cancels the task's notification instead of updating it, and
        	// the caller does not re-notify.
        	mNotificationManager.cancel(id);
            break;

        case STATUS_TYPE_STOPPING:
        	mNotification.icon = android.R.drawable.stat_sys_download_done;
        	mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        	mNotification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
        	message = mContext.getString(R.string.oms_mmc_push_message_info_stopping);
        	mNotification.contentView.setTextViewText(R.id.notify_message_text, message);
            break;
        case STATUS_TYPE_STOPPED:
        	mNotification.icon = android.R.drawable.stat_sys_download_done;
        	// Auto-cancel lets the user dismiss the final stopped or error notice with a tap.
        	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        	mNotification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
        	message = mContext.getString(R.string.oms_mmc_push_message_info_stoped);
        	mNotification.contentView.setTextViewText(R.id.notify_message_text, message);
            break;
        case STATUS_TYPE_ERROR:
        	mNotification.icon = android.R.drawable.stat_sys_download_done;
        	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.contentView.setViewVisibility(R.id.notify_message_text, View.VISIBLE);
            int type = msg.arg2;
            message = getErrorTypeString(type);
            L.d(TAG, "错误信息:" + message);
        	mNotification.contentView.setTextViewText(R.id.notify_message_text, message);
            break;
        }
        return mNotification;
	}

    /**
     * Runs on the main handler's thread for each posted state change. It unpacks the bundle
     * snapshot, updates the notification when the status needs it and fans the event out to every
     * listener.
     */
    private void onProgressAction(Message msg) {
        if (msg == null || msg.getData() == null)
            return;

        Bundle data = msg.getData();
        String url = data.getString("url");
        String name = data.getString("name");
        long size = data.getLong("size");
        long progress = data.getLong("progress");
        int percent = data.getInt("percent");
        int id = data.getInt("id");
        
        // A single iterator is created, and exactly one status branch drains it.
        Iterator<OnProgressLinstener> iterator = mProgressListeners.iterator();
        if (msg.arg1 == STATUS_TYPE_PREPARE) {
            while (iterator.hasNext()) {
                OnProgressLinstener listener = iterator.next();
                listener.onProgressPrepare(url, name);
            }
        } else if (msg.arg1 == STATUS_TYPE_START) {
            L.d(TAG, "任务开始...");
            getNotification(msg);
            mNotificationManager.notify(id, mNotification);
            lastPercent = 0;
            while (iterator.hasNext()) {
                OnProgressLinstener listener = iterator.next();
                listener.onProgressStart(url, name, size, progress, percent);
            }
        } else if (msg.arg1 == STATUS_TYPE_UPDATE) {
            // 显示通知进度
            if (percent - lastPercent >= SHOW_NOTIFY_GAP || percent == 100) {
                // Example: with lastPercent at 0, an update at 5% skips the notification, 7%
                // refreshes it and stores 7, and the next refresh needs 14% or more; 100% always
                // refreshes. Listeners get every update regardless of this check.
                lastPercent = percent;
                getNotification(msg);
                mNotificationManager.notify(id, mNotification);
            }
            
            while (iterator.hasNext()) {
                OnProgressLinstener listener = iterator.next();
                listener.onProgressUpdate(url, name, size, progress, percent);
            }
        } else if (msg.arg1 == STATUS_TYPE_FINISH) {
            L.d(TAG, "任务完成");
            // The path key exists only in FINISH messages, added by saveFile after it verified the
            // package.
            String apkPath = data.getString("path");
            if (!isStringNull(apkPath)) {
                File apkFile = new File(apkPath);
                if (apkFile != null && apkFile.exists()) {
                	getNotification(msg);
                    // 自动安装应用
                   installApplication(mContext, apkFile);
                    while (iterator.hasNext()) {
                        OnProgressLinstener listener = iterator.next();
                        listener.onProgressFinish(url, name, apkFile);
                    }
                }
            }
        } else if (msg.arg1 == STATUS_TYPE_ERROR) {
            L.d(TAG, "任务错误");
            getNotification(msg);
            // 显示错误信息
            mNotificationManager.notify(id, mNotification);
            
            while (iterator.hasNext()) {
                OnProgressLinstener listener = iterator.next();
                listener.onProgressError(url, name);
            }
        } else if (msg.arg1 == STATUS_TYPE_STOPPING) {
        	Notification notification = getNotification(msg);
        	mNotificationManager.notify(id, notification);
            while (iterator.hasNext()) {
                OnProgressLinstener listener = iterator.next();
                listener.onProgressStopping(url, name);
            }
        } else if (msg.arg1 == STATUS_TYPE_STOPPED) {
            // Removes the notification outright instead of showing the stopped text that
            // getNotification has for this status.
            mNotificationManager.cancel(id);
            while (iterator.hasNext()) {
                OnProgressLinstener listener = iterator.next();
                listener.onProgressStopped(url, name, size, progress);
            }
        }
    }

    /**
     * 开始下载
     */
    private void requestDownload() {
        // start must come before requestDownloading, because HandlerThread.getLooper blocks until
        // the thread's Looper exists and returns null for a thread that never started.
        if (mDownloadThread == null) {
            mDownloadThread = new DownloadThread();
            mDownloadThread.start();
        }

        mDownloadThread.requestDownloading();
    }

    /**
     * 移除下载请求
     */
    private void removeRequestDownload() {
        // Creates and starts the thread when absent so a Handler exists to remove pending
        // "download next" messages; processData relies on this to have a thread it can quit.
        if (mDownloadThread == null) {
            mDownloadThread = new DownloadThread();
            mDownloadThread.start();
        }
        mDownloadThread.removeRequestDownload();
    }

    /**
     * 处理下载数据
     */
    private synchronized void processData() {
        // Synchronized because the main thread (add, the receiver) and the worker (the end of each
        // task, a requeue) both call it and both may create or null mDownloadThread.
        boolean isNetworkAvailable = NetUtil.hasNetWorkStatus(mContext, false);
        // Without a network, only the pending start request is removed; a task already reading
        // keeps going until it fails or ends.
        if (!isNetworkAvailable) {
            L.d(TAG, "当前网络不可用,请求下载结束.");
            removeRequestDownload();
            return;
        }
        
        // 检测下载
        if (!isDownloading()) {
            
            // If a task is running, nothing is done here; the worker calls processData again when
            // the task ends and picks up the next one.
            if (!mRequestDownloadQueue.isEmpty()) {
                L.d(TAG, "processData : 下载队列不为空");
                // 下载队列不为空
                requestDownload();
            } else {
                L.d(TAG, "processData : 下载队列为空");
                // 移除下载请求
                removeRequestDownload();
                // With an empty queue and no running task, the worker's Looper is quit and the
                // field cleared, so the next task starts a fresh thread.
                mDownloadThread.quit();
                mDownloadThread = null;
            }
        }
    }

    /**
     * Copies the task fields into a new Bundle when called, so the message keeps the values of
     * that moment even as the download thread keeps changing the record.
     */
    private Message getMessage(int error, DownloadData downloadData) {
        Message message = new Message();
        message.what = MESSAGE_ONPROGRESS_MESSAGE;
        message.arg1 = downloadData.status;
        message.arg2 = error;

        Bundle data = new Bundle();
        data.putInt("percent", downloadData.percent);
        data.putLong("size", downloadData.size);
        data.putLong("progress", downloadData.progress);
        data.putString("url", downloadData.url);
        data.putString("name", downloadData.name);
        data.putString("title", downloadData.title);
        data.putString("version", downloadData.version);
        data.putInt("id", downloadData.id);
        message.setData(data);
        return message;
    }

    /**
     * Shorthand for messages that carry no error code; arg2 is 0.
     */
    private Message getMessage(DownloadData downloadData) {
        return getMessage(0, downloadData);
    }

    /**
     * Worker that owns one Looper. Message 0 means "download the next queued task", and each one
     * runs a whole download on this thread, blocking the Looper until it ends.
     */
    private class DownloadThread extends HandlerThread implements Handler.Callback {
        private Handler mLoaderThreadHandler;
        /**
         * Non-null only while handleMessage is downloading; volatile so the main thread sees it
         * through getDownloadingData.
         */
        private volatile DownloadData mDownloadingData = null;

        public DownloadThread() {
            super("DownloadThread");
        }

        /**
         * The Handler is created lazily on the caller's thread but bound to this thread's Looper.
         */
        public void requestDownloading() {
            if (mLoaderThreadHandler == null) {
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }

            // Skips posting while a task runs, because handleMessage calls processData afterwards
            // and that posts again if the queue is not empty.
            if (mDownloadingData != null) {
                L.d(TAG, "有任务在下载中,请稍候");
                return;
            }

            // Several of these may be queued; a later one that finds the queue empty just polls
            // null and calls processData.
            mLoaderThreadHandler.sendEmptyMessage(0);
        }

        public void removeRequestDownload() {
            if (mLoaderThreadHandler == null) {
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            mLoaderThreadHandler.removeMessages(0);
        }

        /**
         * Polls one task, downloads it synchronously, clears the current-task field, then calls
         * processData to chain the next task or shut this thread down.
         */
        @Override
        public boolean handleMessage(Message msg) {
            mDownloadingData = mRequestDownloadQueue.poll();
            if (mDownloadingData != null) {
                // Clears any stop flag left on the record so a task that was put back in the queue
                // is downloaded again.
                mDownloadingData.isStop = false;
                doGetMethodDownload(mDownloadingData);
                mDownloadingData = null;
            }

            processData();

            return true;
        }

        /**
         * Prepares the cache and target folders, then either reports an error or issues a GET that
         * resumes from the cache file. Every outcome is posted through mMainHandler, and the
         * finally block always releases the client.
         */
        private void doGetMethodDownload(final DownloadData downloadData) {
            String fileName = buildFileName(downloadData.name, downloadData.version);
            File downloadCacheDir = new File(DOWNLOAD_CACHE_DIR);
            if (!downloadCacheDir.exists()) {
                downloadCacheDir.mkdirs();
            }

            File downloadDir = new File(DOWNLOAD_DIR);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            File file = new File(downloadDir, fileName);
            // 公共存储里已有的同名文件可能是别的应用放的, 不当作已下载完成: 删掉后重新下载, 删不掉则报错
            if (file.exists() && !file.delete()) {
                L.d(TAG, "文件已经存在");
                downloadData.status = STATUS_TYPE_ERROR;
                mMainHandler.sendMessage(getMessage(ERROR_TYPE_PACKAGE, downloadData));
            } else {
                // The .temp file survives failures and stops, so a later attempt at the same name
                // and version resumes from its length.
                File cacheFile = new File(downloadCacheDir, fileName + ".temp");

                try {
                    String requestUrl = downloadData.url; // 请求下载地址

                    if (isStringNull(requestUrl)) {
                        L.w(TAG, "请求下载地址失败!");
                        downloadData.status = STATUS_TYPE_ERROR;
                        mMainHandler.sendMessage(getMessage(ERROR_TYPE_REQUEST_URL, downloadData));
                    } else {
                        // 下载地址不为空
                        L.d(TAG, "应用名%s,下载地址:" + downloadData.name + requestUrl);
                        // Embedded newlines and surrounding blanks are removed before the URL is
                        // parsed by HttpGet.
                        requestUrl = requestUrl.replace("\n", "").trim();
                        downloadData.status = STATUS_TYPE_START;
                        mMainHandler.sendMessage(getMessage(downloadData));
                        // Both the connect and the read timeouts are 10000 ms; a stalled read past
                        // that throws an IOException that goes to exceptionWork.
                        DefaultHttpClient httpclient = new DefaultHttpClient();

                        HttpParams httpParameters = new BasicHttpParams();
                        int timeoutConnection = 10000;
                        HttpConnectionParams
                                .setConnectionTimeout(httpParameters, timeoutConnection);
                        int timeoutSocket = 10000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        httpclient.setParams(httpParameters);

                        HttpGet httpget = new HttpGet(requestUrl);

                        // Example: 5000 bytes already cached sets progress to 5000 and sends
                        // "Range: bytes=5000-"; saveFile then decides from the status code whether
                        // to append or restart.
                        if (cacheFile.exists() && cacheFile.length() > 0) {
                            L.d(TAG, "缓冲文件存在" + cacheFile.length());
                            downloadData.progress = cacheFile.length();
                            String range = "bytes=" + downloadData.progress + "-";
                            httpget.addHeader("Range", range);
                        }

                        // Published on the record before execute so removeDownloadTask can shut
                        // down a connection that is still connecting.
                        downloadData.httpclient = httpclient;
                        // 执行请求
                        HttpResponse response = downloadData.httpclient.execute(httpget);

                        saveFile(response, downloadData, cacheFile, file);
                    }
                } catch (ConnectTimeoutException e) {
                    String msg = String.format("请求下载文件-->超时%s发现ConnectTimeoutException, 错误次数:%d", downloadData.title, downloadData.errorTimes);
                    L.w(TAG, msg, e);
                    downloadData.status = STATUS_TYPE_ERROR;
                    mMainHandler.sendMessage(getMessage(ERROR_TYPE_TIMEOUT, downloadData));
                } catch (IOException e) {
                    exceptionWork(e, downloadData);
                } catch (Exception e) {
                    exceptionWork(e, downloadData);
                } finally {
                    // Always runs, including after a requested stop, and nulls the field so
                    // removeDownloadTask does not reuse a closed client.
                    if (downloadData.httpclient != null) {
                        downloadData.httpclient.getConnectionManager().shutdown(); // 结束连接
                        downloadData.httpclient = null;
                    }
                }
            }
        }

        /**
         * Sorts a failure into three outcomes: a requested stop becomes STOPPED; a failure while
         * the network is down requeues the task and posts a no-network error; any other failure
         * posts a network-abort error and drops the task.
         */
        private void exceptionWork(Exception e, DownloadData downloadData) {
            if (downloadData.isStop) {
                L.d(TAG, "已经停止下载!");
                downloadData.status = STATUS_TYPE_STOPPED;
                mMainHandler.sendMessage(getMessage(downloadData));
            } else {
                // Counted only for failures that were not a requested stop.
                downloadData.errorTimes++;
                String msg = String.format("请求下载文件%s发现IOExcetion, 错误次数:%d", downloadData.title, downloadData.errorTimes);
                L.w(TAG, msg, e);
                // 重新添加当前的任务
                if(testErrorDownloadTask(downloadData)) {
                    // The requeue has already posted PREPARE and run processData, so listeners see
                    // PREPARE before this ERROR for the same URL.
                    downloadData.status = STATUS_TYPE_ERROR;
                    mMainHandler.sendMessage(getMessage(ERROR_TYPE_NONETWORK, downloadData));
                } else {
                    downloadData.status = STATUS_TYPE_ERROR;
                    mMainHandler.sendMessage(getMessage(ERROR_TYPE_NETWORKABORT, downloadData));
                }
            }
        }
        
        /**
         * Returns true only after putting the task back in the queue; the receiver's next
         * processData restarts it once the network returns.
         */
        private boolean testErrorDownloadTask(DownloadData downloadData) {
            if(!NetUtil.hasNetWorkStatus(mContext, false)) {
                addDownloadTask(downloadData);
                return true;
            }
            return false;
        }

        /**
         * Checks the response status, streams the body into the cache file while posting progress,
         * then promotes a complete file to its final name and checks it parses as a package.
         * Errors inside go to exceptionWork, and both streams are closed on every path.
         */
        private void saveFile(HttpResponse response, DownloadData downloadData, File cacheFile, File file) {
            HttpEntity entity = response.getEntity();

            InputStream is = null;
            FileOutputStream fos = null;

            try {
                int statusCode = response.getStatusLine().getStatusCode();
                // A 200 means the server ignored the Range header and sent the whole file, so
                // progress drops to 0 and the cache file is overwritten; a 206 keeps the cached
                // bytes and appends.
                if (statusCode == HttpStatus.SC_OK) {
                    downloadData.progress = 0; // 服务器没有续传, 返回的是整个文件: 从头写
                } else if (statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                    throw new IOException("下载请求失败, HTTP " + statusCode);
                }
                // The entity length covers only the bytes still to come. Example: 5000 cached plus
                // a 206 body of 15000 gives size 20000.
                downloadData.size = entity.getContentLength() + downloadData.progress;
                // Append mode matches progress: true after a 206 with cached bytes, false after a
                // 200 reset.
                fos = new FileOutputStream(cacheFile, downloadData.progress > 0);
                is = entity.getContent();
                byte[] buffer = new byte[1024 * 100];
                int count = 0;
                // The stop flag is tested before each read of up to 100 KB, so a stop request
                // takes effect between chunks, or at once when the connection shutdown breaks a
                // blocked read.
                while (!downloadData.isStop && (count = is.read(buffer)) != -1) {
                    try {
                        fos.write(buffer, 0, count);
                    } catch (IOException ex) { // 存储空间不足
                        // A failed write posts the no-space error and leaves the loop; progress is
                        // then short of size and no stop was asked, so no later status follows.
                        downloadData.status = STATUS_TYPE_ERROR;
                        mMainHandler.sendMessage(getMessage(ERROR_TYPE_NOSPACE, downloadData));
                        break;
                    }
                    downloadData.progress += count;
                    // The multiplication is done in long before dividing. Example: 10240 of 20480
                    // bytes gives 50.
                    int percent = (int) (downloadData.progress * 100 / downloadData.size);
                    downloadData.percent = percent;
                    downloadData.status = STATUS_TYPE_UPDATE;
                    mMainHandler.sendMessage(getMessage(downloadData));
                }
                L.d(TAG, "size=%d, progress=%d" + downloadData.size + downloadData.progress);
                // A short stream that was not stopped matches neither branch; the partial .temp
                // file stays and the next attempt resumes from its length.
                if (downloadData.progress >= downloadData.size) {
                    // The rename result is not checked; the archive parse below reads the target
                    // path either way.
                    cacheFile.renameTo(file);
                    PackageManager pm = mContext.getPackageManager();
                    PackageInfo info = null;
                    try {
                        // PackageManager.getPackageArchiveInfo returns null for a file it cannot
                        // parse as a package, which leads to deleting it and reporting the package
                        // error.
                        info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    } catch (Exception e) {
                    }
                    if (info == null) {
                        L.d(TAG, "解析包出错");
                        file.delete();
                        
                        downloadData.status = STATUS_TYPE_ERROR;
                        Message msg = getMessage(ERROR_TYPE_PACKAGE, downloadData);
                        mMainHandler.sendMessage(msg);
                        return;
                    }

                    downloadData.status = STATUS_TYPE_FINISH;
                    Message msg = getMessage(downloadData);
                    // The path is added to the bundle after getMessage built it but before
                    // sending, and onProgressAction uses it to launch the installer.
                    msg.getData().putString("path", file.getAbsolutePath());
                    mMainHandler.sendMessage(msg);
                } else if (downloadData.isStop) {
                    // Reached when the loop ended because of the flag rather than the end of the
                    // stream; the cached bytes are kept for a later resume.
                    downloadData.status = STATUS_TYPE_STOPPED;
                    mMainHandler.sendMessage(getMessage(downloadData));
                }
            } catch (IOException e) {
                exceptionWork(e, downloadData);
            } catch (Exception e) {
                exceptionWork(e, downloadData);
            } finally {
                // Close failures are ignored, because the outcome has already been reported by
                // this point.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

    }

    /**
     * The version part is added only when present. Example: "a.b" with null version gives
     * "a.b.apk"; a null name is appended as the text "null".
     */
    public static String buildFileName(String name, String version) {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        if (!isStringNull(version)) {
            sb.append("@").append(version);
        }
        sb.append(".").append(APK_SUFFIX);

        return sb.toString();
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    public static boolean isStringNull(String str) {
        if (str == null || str.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public static void installApplication(Context context, File appFile) {
        Intent intent = getInstallApplicationIntent(context, appFile);
        context.startActivity(intent);
    }

    public static Intent getInstallApplicationIntent(Context context, File appFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        
        // Needed because the caller's Context may not be an Activity, and starting an activity
        // from a non-Activity Context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
        return intent;
    }

    private static final String TAG = "DownloadManager";
    /**
     * The only message id handleMessage acts on; the download thread puts it on every progress
     * message it posts.
     */
    private static final int MESSAGE_ONPROGRESS_MESSAGE = 123;
}
