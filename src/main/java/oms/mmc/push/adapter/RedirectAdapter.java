/*
 * Default TrendsService adapter: it opens the enter_intent extra of its start intent and then
 * finishes the host. Subclasses override onInit to add work around the redirect.
 */
package oms.mmc.push.adapter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import oms.mmc.push.TrendsAdapter;
import oms.mmc.push.TrendsService;

/** 推动默认跳转服务 */
public class RedirectAdapter extends TrendsAdapter<TrendsService> {
	@Override
	public void onStart() {
		Intent intent = getIntent();
		getTrendsComponent().superOnStart(intent, (Integer) getData("startId"));
		// onStart does not return until onInit has run, so any wait for network work must happen
		// on another thread.
		onInit();
	}

	protected void onInit() {
		redirect();
		getTrendsComponent().finish();
	}
	

	protected void redirect() {
		startToComponent(getEnterIntent());
	}
	
	protected Intent getEnterIntent() {
		return getIntent().getParcelableExtra("enter_intent");
	}
	
	protected Intent getIntent() {
		return getData("intent");
	}

	private void startToComponent(Intent enterIntent) {
		// Class.forName only finds classes this app can load. A component from another app throws
		// ClassNotFoundException, is logged, and is opened as an activity, the same path as an
		// intent with no component.
		if (enterIntent.getComponent() != null) {
			String className = enterIntent.getComponent().getClassName();
			if (className != null) {
				try {
					if (Service.class.isAssignableFrom(Class.forName(className))) {
						getTrendsComponent().startService(enterIntent);
						return;
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// startActivity from a non-activity Context needs NEW_TASK.
		enterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getTrendsComponent().startActivity(enterIntent);
	}

	public static void setPostIntent(Context context, Intent intent) {
		intent.putExtra("class_name", RedirectAdapter.class.getName());
		TrendsAdapter.setPostIntent(context, intent);
	}
}
