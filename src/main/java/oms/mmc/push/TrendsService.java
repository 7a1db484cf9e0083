/*
 * Each start request creates a fresh adapter, so several adapters can run at once. They all stay
 * in the list until the service is destroyed, and then each is stopped and destroyed in start
 * order. A start with no usable class name still calls Service.onStart and then stops only that
 * start id.
 */
package oms.mmc.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.util.L;

/**
 * 承载TrendsAdapter的Service：按启动Intent的"class_name"创建适配器，把Intent和startId以
 * "intent"/"startId"放入适配器，再交给适配器的onStart处理。
 * 服务自己的数据(getData/putData)由它承载的所有适配器共享，如"downloadManager"。
 */
public class TrendsService extends Service {

	private final HashMap<String, Object> dataMap = new HashMap<String, Object>();
	/** 正在承载的适配器，服务结束时一起结束 */
	private final List<TrendsAdapter<TrendsService>> adapters = new ArrayList<TrendsAdapter<TrendsService>>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		// Yields no adapter for a null Intent, or for a class that cannot be loaded or
		// instantiated.
		TrendsAdapter<TrendsService> adapter = intent == null ? null : createAdapter(intent.getStringExtra("class_name"));
		if (adapter == null) {
			superOnStart(intent, startId);
			// stopSelf(startId) stops the service only if no later start request has arrived.
			stopSelf(startId);
			return;
		}
		adapters.add(adapter);
		// The component and the intent/startId data are set before onCreate, so the adapter can
		// read them from its first callback.
		adapter.setTrendsComponent(this);
		adapter.putData("intent", intent);
		adapter.putData("startId", startId);
		// A Service has no saved instance state, so onCreate gets null.
		adapter.onCreate(null);
		adapter.onStart();
	}

	@SuppressWarnings("unchecked")
	private TrendsAdapter<TrendsService> createAdapter(String className) {
		try {
			// asSubclass throws ClassCastException for classes that are not TrendsAdapter, and the
			// catch below handles it. The class needs an accessible no-arg constructor.
			return (TrendsAdapter<TrendsService>) getClassLoader().loadClass(className).asSubclass(TrendsAdapter.class).newInstance();
		} catch (Exception e) {
			L.w("TrendsService", "无法创建适配器:" + className, e);
			return null;
		}
	}

	/** 适配器处理前调用Service本身的onStart */
	@SuppressWarnings("deprecation")
	public void superOnStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/** 适配器处理完毕，结束服务 */
	public void finish() {
		// Stops regardless of start id, which ends every hosted adapter through onDestroy.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		for (TrendsAdapter<TrendsService> adapter : adapters) {
			adapter.onStop();
			adapter.onDestroy();
		}
		adapters.clear();
		super.onDestroy();
	}

	public void putData(String key, Object value) {
		dataMap.put(key, value);
	}

	public Object getData(String key) {
		return dataMap.get(key);
	}
}
