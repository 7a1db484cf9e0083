/*
 * Base for work units hosted by a Context component: the lifecycle hooks are empty for subclasses
 * to override, and a per-instance map passes values between the host and the adapter.
 */
package oms.mmc.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class TrendsAdapter<T extends Context> {

	private T trendsComponent;
	private HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * Override this method
	 */
	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void finish() {
	}

	public void setTrendsComponent(T trendsComponent) {
		this.trendsComponent = trendsComponent;
	}

	public T getTrendsComponent() {
		return trendsComponent;
	}

	public void putData(String key, Object value) {
		dataMap.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <V> V getData(String key) {
		// The type comes from the caller's assignment, so a wrong type fails there with
		// ClassCastException; a missing key gives null.
		return (V) dataMap.get(key);
	}

	public static void setPostIntent(Context context, Intent intent) {
		// Static counter, so the first call in a process tags the intent "trends_1".
		trendsId++;
		String trendsKey = "trends_" + trendsId;
		intent.putExtra(TRENDS_ADAPTER_KEY, trendsKey);
		intent.setClass(context, TrendsService.class);
	}
	
	private static final String TRENDS_ADAPTER_KEY = "TrendsAdapter";
	private static int trendsId = 0;
	
	public interface TrendsInterface {
		public abstract Class<Context> getMyClass();
	}

}
