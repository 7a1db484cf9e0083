/*
 * Logs through static methods that share four settings: the Debug flag gates Logcat output and
 * toasts, while the write-log flag and the log directory gate file output. Debug, info and verbose
 * calls only reach Logcat. Warnings and errors also go to writeLog, which appends them to a
 * per-day file. Both setEnableWriteLog and setupLogDir must be called before warnings reach a
 * file, and file logging works even when Debug is false.
 */
package oms.mmc.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：Debug为true时输出到Logcat；开启写日志后，警告与错误写入日志目录下按日期命名的文件，
 * 由MMCApplication.uploadLog读回上报。
 */
public class L {

	public static final String TAG = "oms.mmc";

	/** 调试模式，由MMCApplication.setupDebugMode根据签名设置 */
	public static boolean Debug = false;

	private static boolean sEnableWriteLog = false;
	private static String sLogDir;

	public static void setDebug(boolean debug) {
		Debug = debug;
	}

	public static void setEnableWriteLog(boolean enable) {
		sEnableWriteLog = enable;
	}

	public static void setupLogDir(String dir) {
		sLogDir = dir;
	}

	public static String getLogDir() {
		return sLogDir;
	}

	public static void d(String msg) {
		d(TAG, msg, null);
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String msg, Throwable tr) {
		d(TAG, msg, tr);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (Debug) {
			// String.valueOf turns a null message into the text null before it reaches Log.
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (Debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (Debug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		w(TAG, msg, null);
	}

	public static void w(String tag, String msg) {
		w(tag, msg, null);
	}

	public static void w(String msg, Throwable tr) {
		w(TAG, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (Debug) {
			Log.w(tag, String.valueOf(msg), tr);
		}
		// This runs whether or not Debug is set, because writeLog checks its own settings.
		writeLog("W", tag, msg, tr);
	}

	public static void e(String msg) {
		e(TAG, msg, null);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String msg, Throwable tr) {
		e(TAG, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (Debug) {
			Log.e(tag, String.valueOf(msg), tr);
		}
		writeLog("E", tag, msg, tr);
	}

	/**
	 * 调试状态下才弹出提示
	 */
	public static void Toast(String msg, Activity activity) {
		if (Debug && activity != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设备与应用信息，放在上报日志的开头
	 */
	public static String getDeviceInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("model=").append(Build.MODEL)
				.append(", manufacturer=").append(Build.MANUFACTURER)
				.append(", release=").append(Build.VERSION.RELEASE)
				.append(", sdk=").append(Build.VERSION.SDK_INT);
		// Version fields are added only when the app's own package info can be read.
		PackageInfo info = PackageUtil.getPackageInfo(context, context.getPackageName());
		if (info != null) {
			sb.append(", package=").append(info.packageName)
					.append(", versionName=").append(info.versionName)
					.append(", versionCode=").append(info.versionCode);
		}
		return sb.toString();
	}

	/**
	 * Synchronized so that entries from several threads do not interleave in the shared day file.
	 */
	private static synchronized void writeLog(String level, String tag, String msg, Throwable tr) {
		if (!sEnableWriteLog || sLogDir == null) {
			return;
		}
		File dir = new File(sLogDir);
		// If the directory is missing and cannot be created, the entry is dropped without notice.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		// The file name is the day as yyyyMMdd plus .log, so each calendar day starts a new file.
		// The same now value stamps both the file name and the line.
		File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
		FileWriter writer = null;
		try {
			// The file is opened in append mode, so earlier entries of the same day are kept.
			writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			writer.write(" " + level + "/" + tag + ": " + msg + "\n");
			if (tr != null) {
				StringWriter sw = new StringWriter();
				tr.printStackTrace(new PrintWriter(sw));
				writer.write(sw.toString());
			}
		} catch (IOException e) {
			// A failed write is reported with Log directly, not L.w, which would call writeLog
			// again.
			if (Debug) {
				Log.w(TAG, "write log failed", e);
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
