// Stand-in for the Umeng update SDK (UmengUpdateAgent); own code written from the app's callers.
// There is no update server: a check reports "no update" unless a test has set a response with
// setUpdateResponse. Downloads fetch the response's path over HTTP into the cache directory.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {

	public static final int STATUS_UPDATE = 0;
	public static final int STATUS_NO_UPDATE = 1;

	private static final String TAG = "UmengUpdateAgent";

	private static UmengUpdateListener sListener;
	private static UpdateResponse sTestResponse;
	private static boolean sAutoPopup = true;

	/** For tests: the response the next checks report (null = no update). */
	public static synchronized void setUpdateResponse(UpdateResponse response) {
		sTestResponse = response;
	}

	public static synchronized void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	/** There is no update server: the network and channel of a check make no difference. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setChannel(String channel) {
	}

	public static synchronized void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * Checks for an update and reports on the main thread to the listener; with auto pop-up on and
	 * an update found, the update dialog is shown instead.
	 */
	public static void update(final Context context) {
		final UmengUpdateListener listener;
		final UpdateResponse response;
		final boolean autoPopup;
		synchronized (UmengUpdateAgent.class) {
			listener = sListener;
			response = sTestResponse;
			autoPopup = sAutoPopup;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = response == null ? STATUS_NO_UPDATE : STATUS_UPDATE;
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				if (status == STATUS_UPDATE && autoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	/** A dialog (or, without an Activity, a toast) offering the new version. */
	public static void showUpdateDialog(final Context context, final UpdateResponse info) {
		String text = "V" + info.version + "\n" + info.updateLog;
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title).setMessage(text)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startDownload(context, info);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		} else {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	/** The already downloaded package of this version, or null. */
	public static File downloadedFile(Context context, UpdateResponse info) {
		File file = apkFile(context, info);
		return file.exists() ? file : null;
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Downloads info.path in the background and then opens the installer. */
	public static void startDownload(Context context, final UpdateResponse info) {
		final Context appContext = context.getApplicationContext();
		final File target = apkFile(appContext, info);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File part = new File(target.getPath() + ".part");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(info.path).openConnection();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					int n;
					while ((n = is.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
					os.close();
					is.close();
					conn.disconnect();
					if (part.renameTo(target)) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								startInstall(appContext, target);
							}
						});
					}
				} catch (Exception e) {
					part.delete();
					Log.w(TAG, "download failed: " + info.path, e);
				}
			}
		}).start();
	}

	private static File apkFile(Context context, UpdateResponse info) {
		File dir = new File(context.getCacheDir(), "umeng_update");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, context.getPackageName() + "_" + info.version + ".apk");
	}
}
