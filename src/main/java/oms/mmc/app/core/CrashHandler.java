/*
 * Installs itself as the process default uncaught exception handler and chains to whatever handler
 * was there before. A crash is first logged through L and then handled as it would have been
 * anyway.
 */
package oms.mmc.app.core;

import android.content.Context;

import oms.mmc.util.L;

/**
 * 未捕获异常处理：先把异常记入日志（开启写日志时写入日志文件，下次启动上报），再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
		mDefaultHandler = defaultHandler;
	}

	public static void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Repeat init calls keep a single instance. Otherwise the new handler would chain to the
		// old one and log each crash twice.
		if (current instanceof CrashHandler) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e("crash in thread " + thread.getName(), ex);
		// When there was no earlier handler, logging is the only action taken.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
