/*
 * Application subclass that configures app-wide services once at process start, in this order:
 * Umeng analytics keys, crash handler, debug flag, file logging, version helper and push
 * registration. setupLog reads L.Debug, so it relies on setupDebugMode having run first.
 * setupUmeng throws when the key or channel is missing, which stops every later step. Static state
 * holds a running flag consulted by systemExit's delayed kill, plus the activity and callback for
 * a pending WX pay result. The class also drives Umeng update checks and registers a native
 * uninstall hook.
 */
package oms.mmc.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;

import oms.mmc.R;
import oms.mmc.app.core.CrashHandler;
import oms.mmc.encryption.CertificateVerify;
import oms.mmc.pay.wxpay.OnWXPayEntryaCallBack;
import oms.mmc.push.BasePublicPushAction;
import oms.mmc.push.PushController;
import oms.mmc.tools.Umeng;
import oms.mmc.uninstall.feedback.NativeUninstallInfo;
import oms.mmc.util.L;
import oms.mmc.util.MMCConstants;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.Util;
import oms.mmc.versionhelper.MMCVersionHelper;
import oms.mmc.widget.MMCUpdateDialog;

/**
 * MMCApplication
 */
public class MMCApplication extends Application {

    /**
     * Set by systemLanuch and cleared by systemExit; the delayed kill reads it again after 500 ms.
     */
    static boolean isSystemRunning = false;
    private MMCVersionHelper mMMCVersionHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        systemLanuch();
        setupUmeng();
        setupCrashHandler();
        setupDebugMode();
        setupLog();
        setupVersionHelper();
        setupPush();
    }

    protected void setupUmeng() {
        // Both values are required. The NullPointerException below propagates out of onCreate, so
        // no later setup step runs.
        String appkey = Umeng.getUmengAppKey(this);
        String channel = Umeng.getUmengChannel(this);
        if (Util.isEmpty(appkey) || Util.isEmpty(channel)) {
            throw new NullPointerException("友盟id或渠道为空，请检查app.properies文件是否添加");
        }
        AnalyticsConfig.setAppkey(appkey);
        AnalyticsConfig.setChannel(channel);
    }

    /**
     * 初始化PUSH设置
     */
    protected void setupPush() {
        // The push action class is registered before the keys are checked, so it is set even when
        // push registration is skipped.
        PushController.putPushAction(BasePublicPushAction.class);//初始化推送
        String accessId = MMCUtil.getAppProperties(this, "XG_V2_ACCESS_ID");
        String accessKey = MMCUtil.getAppProperties(this, "XG_V2_ACCESS_KEY");
        if (!Util.isEmpty(accessId) && !Util.isEmpty(accessKey)) {
            // Long.parseLong throws NumberFormatException if XG_V2_ACCESS_ID is not a decimal
            // integer.
            PushController.setupXGConfig(this, Long.parseLong(accessId), accessKey);
            String tag = MMCUtil.getAppProperties(this, "APP_TAGS");
            if (!Util.isEmpty(tag)) {
                // APP_TAGS is a comma-separated list, e.g. " a, b " trims to "a, b", splits into
                // "a" and " b", and adds tags "a" and "b".
                String[] tags = tag.trim().split(",");
                for (String t : tags) {
                    if (!Util.isEmpty(t)) {
                        PushController.addTag(this, t.trim());
                    }
                }
            }
            // Registration happens only after every tag has been added.
            PushController.registerPush(this);
        } else {
            L.w("accessId || accessKey为空，请检查app.properties文件");
        }
    }

    protected void setupCrashHandler() {
        CrashHandler.init(this);
    }

    protected void setupDebugMode() {
        String fingprint = CertificateVerify.getPackageFingprint(this, getPackageName());
        // Debug mode is on only when the signing certificate fingerprint equals this constant,
        // ignoring case. Any other fingerprint, or null, leaves it off.
        boolean debug = "67F9AFC6729316FEDFBE540A68BD481774CDB695".equalsIgnoreCase(fingprint);
        L.setDebug(debug);
    }

    protected void setupLog() {
        // Without a ready SD card, file logging is switched off. A missing Umeng key returns
        // without touching that setting at all.
        if (!Util.isSDCardReady()) {
            L.setEnableWriteLog(false);
            return;
        }
        String appkey = Umeng.getUmengAppKey(this);
        if (Util.isEmpty(appkey)) {
            return;
        }
        L.setEnableWriteLog(true);
        // Log files go in a subdirectory named after the Umeng key.
        File file = new File(MMCConstants.DEFAULT_SDCARD_LOG_DIR, appkey);
        if (!file.exists()) {
            file.mkdirs();
        }
        L.setupLogDir(file.getAbsolutePath());
        // Only in non-debug mode are existing log files uploaded, on a separate thread, since
        // uploadLog reads files and reports them.
        if (!L.Debug) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadLog();
                }
            }).start();
        }
    }

    /**
     * Each log file becomes one Umeng error report, prefixed with a device-info line, and is
     * deleted only after it has been reported. A file whose read throws IOException is skipped and
     * stays on disk. A missing directory or an empty listing returns at once.
     */
    protected void uploadLog() {
        String dir = L.getLogDir();
        File file = new File(dir);
        if (file.exists()) {
            File[] logs = file.listFiles();
            if (logs == null || logs.length == 0) {
                return;
            }
            String devicesinfo = L.getDeviceInfo(this);
            for (int i = 0; i < logs.length; i++) {
                StringBuilder builder = new StringBuilder();
                builder.append(devicesinfo).append("\n");
                try {
                    builder.append(Util.getFileStringBuffer(logs[i]));
                } catch (IOException e) {
                    continue;
                }
                MobclickAgent.reportError(this, builder.toString());
                logs[i].delete();
            }
        }
    }

    protected void setupVersionHelper() {
        mMMCVersionHelper = new MMCVersionHelper();
    }

    public MMCVersionHelper getMMCVersionHelper() {
        return mMMCVersionHelper;
    }

    public String getUpdateChannel() {
        return Umeng.getUmengChannel(this);
    }

    /**
     * 当有版本更新的时候，友盟回调此方法显示更新对话框
     */
    public void onUpdateEvent(Context context, UpdateResponse updateInfo) {
        // Activity contexts get the custom MMCUpdateDialog; any other context falls back to
        // Umeng's own update dialog.
        if (context instanceof Activity) {
            MMCUpdateDialog dialog = new MMCUpdateDialog(context);
            dialog.setUpdateInfo(updateInfo);
            dialog.setEnableAddDownloadItem(false);
            dialog.setMarketFilter(null);
            dialog.show();
        } else {
            UmengUpdateAgent.showUpdateDialog(context, updateInfo);
        }
    }

    public void checkUpdate(final Activity activity, final boolean showToast, final OnCheckUpdateCallBack callback) {
        // Auto popup is turned off, so results arrive only through the listener below, which
        // chooses between a dialog and a toast.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setChannel(getUpdateChannel());
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Once the activity is finishing nothing happens, not even the callback. Otherwise
                // status 0 shows the dialog, and 1 and 3 toast only when showToast is true. Every
                // status, including unlisted ones, then reaches the callback if one was given.
                if (!activity.isFinishing()) {
                    switch (updateStatus) {
                        case 0: // 有更新
                            onUpdateEvent(activity, updateInfo);
                            break;
                        case 3: // 超时
                            if (showToast) {
                                Toast.makeText(activity, R.string.UMCheck_timeout, Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 1: // 没有更新
                            if (showToast) {
                                Toast.makeText(activity, R.string.UMCheck_noupdate, Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                    if (callback != null) {
                        callback.onCheckFinish();
                    }
                }
            }
        });
        UmengUpdateAgent.update(this);
    }

    /**
     * Returns null when the application object is not an MMCApplication, so callers must check the
     * result.
     */
    public static MMCVersionHelper getMMCVersionHelper(Context context) {
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof MMCApplication)) {
            return null;
        }
        return ((MMCApplication) appContext).getMMCVersionHelper();
    }

    public static void systemLanuch() {
        isSystemRunning = true;
    }

    /**
     * Clears the running flag, finishes the activity, tells Umeng the process is ending, then
     * kills the process after 500 ms. The kill is skipped if systemLanuch set the flag again in
     * the meantime.
     */
    public static void systemExit(Activity activity) {
        isSystemRunning = false;
        if (!activity.isFinishing()) {
            activity.finish();
        }
        MobclickAgent.onKillProcess(activity);
        // new Handler() binds to the calling thread's Looper, so systemExit must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isSystemRunning) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }, 500);
    }

    static OnWXPayEntryaCallBack mOnWXPayEntryaCallBack;
    private static Activity mWxPayActivity;

    /**
     * Returns the callback only while the activity stored with it is not finishing.
     * setupWXPayCallBack must have run first, because mWxPayActivity is dereferenced directly.
     */
    public static OnWXPayEntryaCallBack getWXPayCallBack() {
        if (!mWxPayActivity.isFinishing()) {
            if (mOnWXPayEntryaCallBack != null) {
                return mOnWXPayEntryaCallBack;
            }
        }
        return null;
    }

    /**
     * Clears only the callback; the stored activity stays referenced until the next
     * setupWXPayCallBack.
     */
    public static void setupWXPayFinish() {
        mOnWXPayEntryaCallBack = null;
    }

    public static void setupWXPayCallBack(Activity activity, OnWXPayEntryaCallBack callBack) {
        mWxPayActivity = activity;
        mOnWXPayEntryaCallBack = callBack;
    }

    public void registerUninstall(String url) {
        uninstallRegister(getPackageName(), url);
    }
    public void registerUninstall() {
        String url = "http://uninstall.example/bbx/";
        registerUninstall(url);
    }

    private void uninstallRegister(String pkgName, String url) {
        NativeUninstallInfo nativeObj = new NativeUninstallInfo();
        // The package's data directory path is built from the package name and passed to the
        // native object together with the url.
        String pkg = "/data/data/" + pkgName;
        nativeObj.init(pkg, url);
    }
    public interface OnCheckUpdateCallBack {
        void onCheckFinish();
    }
}
