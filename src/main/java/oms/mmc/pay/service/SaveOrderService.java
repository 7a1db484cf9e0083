/*
 * Background job that uploads offline-stored orders to the server. It reads a key-to-JSON map from
 * MMCPayController, sends each pending entry synchronously through OrderAsync, and stops at the
 * first failure. It then marks every uploaded key with "null" so later runs skip it. start
 * launches it, and IntentService runs onHandleIntent on a worker thread.
 */
package oms.mmc.pay.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderAsync;
import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveOrderService extends IntentService {

	public SaveOrderService() {
		// IntentService uses this string to name its worker thread.
		super(SaveOrderService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		L.d("[order] [save] start save order to server..");
		Context context = getApplicationContext();
		OrderAsync orderAsync = OrderAsync.getInstance(context);
		Map<String, String> maps = MMCPayController.getOfflineData(context);
		if (maps == null || maps.size() == 0) {
			L.d("[order] [save] none offline orders");
			return;
		}

		OrderAsync.BaseData baseData = null;
		String result = null;
		String json = null;
		List<String> savedList = new ArrayList<String>();
		Iterator<String> i = maps.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			json = maps.get(key);
			// Empty entries and the literal "null" are orders already uploaded by an earlier run.
			if (TextUtils.isEmpty(json) || "null".equals(json)) {
				continue;
			}
			result = orderAsync.syncSaveOrder(json);
			baseData = getBaseData(result);
			if (baseData.getStatus() == 1) {
				savedList.add(key);
			} else {
				L.d("[order] [save] save fail, results=" + baseData);
				// Later entries wait for the next run; keys uploaded before the failure are still
				// marked below.
				break;
			}
		}

		i = savedList.iterator();
		while (i.hasNext()) {
			String key = i.next();
			L.d("[order] [save] already saveed order, key=" + key);
			// Marking happens only after every upload attempt in this run has finished.
			MMCPayController.setOfflineData(context, key, "null");
		}

		L.d("[order] [save] end save order to server");
	}

	/**
	 * Status 1 means saved. An empty reply, unparseable JSON or a missing field yields status 0,
	 * and the raw reply is kept as content. It never returns null, so the caller can call
	 * getStatus directly.
	 */
	private static OrderAsync.BaseData getBaseData(String json) {
		if (L.Debug) {
			L.d("[order] [basedata] json= " + json);
		}
		OrderAsync.BaseData data = null;
		if (Util.isEmpty(json)) {
			data = new OrderAsync.BaseData();
			data.setStatus(0);
			data.setContent("Empty Error!");
		} else {
			try {
				JSONObject object = new JSONObject(json);
				data = new OrderAsync.BaseData();
				data.setStatus(object.getInt("status"));
				data.setContent(object.getString("content"));
			} catch (JSONException e) {
				L.w(e.getMessage(), e);
				data = new OrderAsync.BaseData();
				data.setStatus(0);
				data.setContent(json);
			}
		}
		return data;
	}

	/**
	 * 启动Service
	 *
	 * @param context Context
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SaveOrderService.class);
		context.startService(intent);
	}

}
