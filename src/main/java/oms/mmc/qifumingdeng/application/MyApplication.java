/*
 * Base application that loads the native "uninstall" library when the class is loaded and provides
 * empty treasury navigation hooks for subclasses to override.
 */
package oms.mmc.qifumingdeng.application;

import android.app.Activity;
import android.content.Context;

import oms.mmc.app.MMCApplication;

public class MyApplication extends MMCApplication {

	/**
	 * 加载uninstall本地库
	 */
	static {
		System.loadLibrary("uninstall");
	}

	/**
	 * Throws ClassCastException if the app's Application is not a MyApplication.
	 */
	public static MyApplication getApplication(Context context) {
		return (MyApplication) context.getApplicationContext();
	}

	public void goDeskBaoku() {
	}

	public void goBaoKu(Activity activity, boolean isAnim) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
