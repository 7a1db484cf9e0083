/*
 * Runs GET, form POST and file download requests over HttpURLConnection on a shared pool of daemon
 * threads, then posts the outcome to the main looper. Each request ends in onSuccess or onFailure
 * followed by onFinished, and a null callback gets nothing. Connect and read timeouts are both 15
 * seconds, and the connection is disconnected in every path.
 */
package oms.mmc.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import oms.mmc.util.Util;

/**
 * 简单的HTTP客户端（HttpURLConnection）：请求在后台线程执行，回调在主线程。
 */
public class FinalHttp {

	private static final int TIMEOUT = 15000;
	/**
	 * A cached pool creates threads on demand and reuses idle ones with no upper bound; daemon
	 * threads don't keep the process's JVM alive.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private static Handler sMainHandler;

	/**
	 * Created lazily and under the class lock, so concurrent first requests share one Handler
	 * bound to the main looper, whichever thread calls.
	 */
	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		// A null body is what makes request send a GET.
		request(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		// A null params object still sends a POST, with an empty body.
		request(url, params == null ? "" : params.getParamString(), callBack);
	}

	/**
	 * 下载到文件target，成功时回调该文件
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					int code = conn.getResponseCode();
					// Any 2xx counts as success: 200/100 = 2, while 404/100 = 4 goes to onFailure
					// with 404 as errorNo.
					if (code / 100 != 2) {
						postFailure(callBack, new IOException("HTTP " + code), code, "HTTP " + code);
						return;
					}
					File file = new File(target);
					File parent = file.getParentFile();
					// Missing parent folders are created first, or FileOutputStream would fail.
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(file);
					try {
						Util.copyStream(is, os);
					} finally {
						os.close();
						is.close();
					}
					postSuccess(callBack, file);
				} catch (Exception e) {
					// Exceptions report errorNo 0, and String.valueOf turns a null message into
					// the text "null".
					postFailure(callBack, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * @param body null时为GET，否则POST该表单内容
	 */
	private void request(final String url, final String body, final AjaxCallBack<String> callBack) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream os = conn.getOutputStream();
						os.write(body.getBytes("UTF-8"));
						os.close();
					}
					int code = conn.getResponseCode();
					// For a non-2xx reply the error stream is read instead and its body becomes
					// strMsg; getErrorStream can return null, which leaves the text empty.
					InputStream is = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
					String text = "";
					if (is != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						Util.copyStream(is, bos);
						is.close();
						// The bytes are buffered whole before decoding, so multi-byte UTF-8
						// characters split across reads stay intact.
						text = bos.toString("UTF-8");
					}
					if (code / 100 == 2) {
						postSuccess(callBack, text);
					} else {
						postFailure(callBack, new IOException("HTTP " + code), code, text);
					}
				} catch (Exception e) {
					postFailure(callBack, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static <T> void postSuccess(final AjaxCallBack<T> callBack, final T result) {
		if (callBack == null) {
			return;
		}
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// onFinished sits in finally, so it runs even when onSuccess throws.
				try {
					callBack.onSuccess(result);
				} finally {
					callBack.onFinished();
				}
			}
		});
	}

	private static <T> void postFailure(final AjaxCallBack<T> callBack, final Throwable t, final int code, final String msg) {
		if (callBack == null) {
			return;
		}
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					callBack.onFailure(t, code, msg);
				} finally {
					callBack.onFinished();
				}
			}
		});
	}
}
