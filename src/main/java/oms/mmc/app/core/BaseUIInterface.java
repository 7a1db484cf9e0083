/*
 * Contract for the analytics and context helpers of an Activity: one-shot events with an optional
 * label or key-value map, begin and end pairs for timed events, and access to the Activity, its
 * MMCApplication and its version helper.
 */
package oms.mmc.app.core;

import android.app.Activity;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.versionhelper.MMCVersionHelper;

/**
 * Activity中的一些动作。
 */
public interface BaseUIInterface {

	public void onEvent(Object obj);
	
	public void onEvent(Object obj, HashMap<String, String> map);
	
	public void onEvent(Object event_id, String label); 
	
	public void onEventBegin(Object event_id);
	
	public void onEventEnd(Object event_id);
	
	public void onEventBegin(Object event_id, String label);
	
	public void onEventEnd(Object event_id, String label);
	
	public void onKVEventBegin(Object event_id, HashMap<String, String> map, String ekvFlag);
	
	public void onKVEventEnd(Object event_id, String ekvFlag);
	
	public Activity getActivity();
	
	public MMCApplication getMMCApplication();
	
	public MMCVersionHelper getVersionHelper();
}
