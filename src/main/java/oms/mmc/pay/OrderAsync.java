/*
 * Talks to the order server: asyncRequestOrderId and asyncSendGooglePayResult post through
 * FinalHttp and report on the main thread, while syncSaveOrder and getOrderRecoverData block on
 * Apache HttpClient and must run off the main thread. getBaseData turns each reply into a status
 * and a content, where only status 1 is success and any network, HTTP or JSON problem gives status
 * 0. startAsync starts SaveOrderService when offline order data exists, and OrderRecoverData turns
 * a recover reply into per-order service content plus an MD5 of the raw text.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.encryption.MD5;
import oms.mmc.http.AjaxCallBack;
import oms.mmc.http.AjaxParams;
import oms.mmc.http.FinalHttp;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.util.L;
import oms.mmc.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单服务器的客户端：下单取订单号、上传离线订单、上报Google支付结果、按设备恢复订单。
 * 服务器的返回都是 {"status":1, "content":"..."}，status为1表示成功。
 */
public class OrderAsync {

	static final String URL_BASE = "http://order.example/api/";
	/** 下单，返回签名过的订单 */
	static final String URL_REQUEST_ORDER = URL_BASE + "Order_Add";
	/** 保存(补交)离线订单 */
	static final String URL_SAVE_ORDER = URL_BASE + "Order_Save";
	/** 上报Google支付结果 */
	static final String URL_GOOGLE_PAY = URL_BASE + "Order_GooglePay";
	/** 按设备、产品、渠道恢复已支付的订单 */
	static final String URL_RECOVER_ORDER = URL_BASE + "Order_Recover";

	static final String KEY_CONTENT = "content";
	static final String KEY_STATUS = "status";
	static final String ERROR_MESSAGE_EMPTY = "Empty Error!";

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * One instance per process: the context passed on the first call sets mContext, and later
	 * contexts are ignored.
	 */
	private static OrderAsync sOrderAsync;

	private Context mContext;

	private OrderAsync(Context context) {
		// Keeps the application context when there is one, so the singleton doesn't hold an
		// Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized OrderAsync getInstance(Context context) {
		if (sOrderAsync == null) {
			sOrderAsync = new OrderAsync(context);
		}
		return sOrderAsync;
	}

	/**
	 * 向订单服务器下单，结果在主线程回调
	 *
	 * @param content 订单内容(json)
	 */
	public void asyncRequestOrderId(Activity activity, String content, OnDataCallBack<BaseData> callback) {
		AjaxParams params = new AjaxParams();
		params.put(KEY_CONTENT, content);
		// BaseAjaxCallBack turns the HTTP result into BaseData and hands it to callback on the
		// main thread.
		new FinalHttp().post(URL_REQUEST_ORDER, params, new BaseAjaxCallBack(callback));
	}

	/**
	 * 同步保存一个离线订单(在后台线程调用)
	 *
	 * @return 服务器返回的json {status, content}，网络出错时返回null
	 */
	public String syncSaveOrder(String json) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_CONTENT, json));
		// Blocks for up to the 15-second connect timeout and the 15-second read timeout.
		return syncPost(URL_SAVE_ORDER, params);
	}

	/**
	 * 上报Google支付的结果，由服务器验证并记录
	 */
	public void asyncSendGooglePayResult(int responseCode, String content, String sign) {
		AjaxParams params = new AjaxParams();
		params.put("responsecode", String.valueOf(responseCode));
		params.put(KEY_CONTENT, content);
		params.put("sign", sign);
		// With a null callback the reply is parsed, but no one receives it.
		new FinalHttp().post(URL_GOOGLE_PAY, params, new BaseAjaxCallBack(null));
	}

	/**
	 * 有离线订单时，启动{@link SaveOrderService}上传
	 */
	public void startAsync() {
		Map<String, String> datas = MMCPayController.getOfflineData(mContext);
		// A null or empty map means there is nothing offline to upload.
		if (datas == null || datas.isEmpty()) {
			return;
		}
		for (String value : datas.values()) {
			// Starts the service at most once per call, on the first value that is neither empty
			// nor the literal text "null"; keys are not checked.
			if (!Util.isEmpty(value) && !"null".equals(value)) {
				SaveOrderService.start(mContext);
				return;
			}
		}
	}

	/**
	 * 同步获取服务器上已支付的订单(在后台线程调用)
	 *
	 * @return 服务器的数据，网络出错或服务器返回失败时返回null
	 */
	public OrderRecoverData getOrderRecoverData(String orderNumber, String orderToken, String devicesn, String productId, String channel) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Null arguments are sent as empty fields rather than left out.
		params.add(new BasicNameValuePair("ordernumber", orderNumber == null ? "" : orderNumber));
		params.add(new BasicNameValuePair("ordertoken", orderToken == null ? "" : orderToken));
		params.add(new BasicNameValuePair("devicesn", devicesn == null ? "" : devicesn));
		params.add(new BasicNameValuePair("productid", productId == null ? "" : productId));
		params.add(new BasicNameValuePair("channel", channel == null ? "" : channel));
		// A null from syncPost becomes status 0 here, so network errors and server refusals both
		// return null below.
		BaseData data = getBaseData(syncPost(URL_RECOVER_ORDER, params));
		if (!data.isSuccess()) {
			L.d("[OrderAsync]", "recover fail: " + data.getContent());
			return null;
		}
		try {
			// A content string that isn't a JSON array lands in the catch and also gives null.
			return OrderRecoverData.parse(data.getContent());
		} catch (JSONException e) {
			L.w(e.getMessage(), e);
		}
		return null;
	}

	private static String syncPost(String url, List<NameValuePair> params) {
		// A new client is made for each call, and its connection manager is shut down in finally,
		// so no connection outlives the request.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// Any status other than 200, even another 2xx, returns null and drops the body already
			// read.
			String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				L.w("[OrderAsync] http " + response.getStatusLine().getStatusCode() + " " + url);
				return null;
			}
			return result;
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	static BaseData getBaseData(String json) {
		BaseData data = new BaseData();
		// Null or empty input gives status 0 with ERROR_MESSAGE_EMPTY as content.
		if (Util.isEmpty(json)) {
			data.setStatus(0);
			data.setContent(ERROR_MESSAGE_EMPTY);
			return data;
		}
		try {
			JSONObject object = new JSONObject(json);
			// Example: {"status":1,"content":"abc"} gives status 1 and content abc; if either key
			// is missing this throws and falls to the catch.
			data.setStatus(object.getInt(KEY_STATUS));
			data.setContent(object.getString(KEY_CONTENT));
		} catch (JSONException e) {
			L.w(e.getMessage(), e);
			data.setStatus(0);
			// On unparsable JSON the raw reply text is kept as the content.
			data.setContent(json);
		}
		return data;
	}

	private static class BaseAjaxCallBack extends AjaxCallBack<String> {
		private OnDataCallBack<BaseData> callback;
		/**
		 * Holds the parsed result from onSuccess or onFailure until onFinished; FinalHttp calls
		 * them in that order on the main thread, so no locking is needed.
		 */
		private BaseData temp;

		BaseAjaxCallBack(OnDataCallBack<BaseData> callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onSuccess(String t) {
			// A 2xx reply whose JSON carries a status other than 1 still ends as an unsuccessful
			// BaseData.
			temp = getBaseData(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			L.d("[OrderAsync] " + strMsg, t);
			temp = new BaseData();
			temp.setStatus(0);
			// For an HTTP error strMsg is the error body, and for an exception it is the
			// exception's message.
			temp.setContent(strMsg);
		}

		@Override
		public void onFinished() {
			if (callback != null) {
				if (temp == null) {
					// Reached only if onFinished runs without either result; it gives the same
					// status 0 as an empty reply.
					temp = getBaseData(null);
				}
				callback.onCallBack(temp);
			}
		}
	}

	/**
	 * 服务器返回的基本数据
	 */
	public static class BaseData extends oms.mmc.viewpaper.http.BaseData {
		/** status为1时成功 */
		public boolean isSuccess() {
			return getStatus() == 1;
		}
	}

	public interface OnDataCallBack<T> {
		void onCallBack(T result);
	}

	/**
	 * 恢复订单的数据：服务器返回的订单列表以及它的MD5(用来判断是否已经同步过)
	 */
	public static class OrderRecoverData {
		private String dataMD5;
		/**
		 * Never null, and stays empty when no entry parses.
		 */
		private List<OrderContentData> orderContentDatas = new ArrayList<OrderContentData>();

		/**
		 * @param content 服务器返回的content: [{"importtype":"..","servicecontent":".."}, ...]
		 */
		static OrderRecoverData parse(String content) throws JSONException {
			OrderRecoverData data = new OrderRecoverData();
			// The MD5 is taken over the raw content before parsing, so any change in the server
			// text, even whitespace, changes it.
			data.dataMD5 = MD5.getMD5Str(content);
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				OrderContentData contentData = new OrderContentData();
				// optString returns an empty string when a key is missing; an entry that
				// parseServiceContent returns null for is dropped, so the list can be shorter than
				// the array.
				contentData.importType = json.optString("importtype");
				contentData.serviceContent = MMCPayController.ServiceContent.parseServiceContent(json.optString("servicecontent"));
				if (contentData.serviceContent != null) {
					data.orderContentDatas.add(contentData);
				}
			}
			return data;
		}

		public String getDataMD5() {
			return dataMD5;
		}

		public List<OrderContentData> getOrderContentDatas() {
			return orderContentDatas;
		}

		@Override
		public String toString() {
			return "OrderRecoverData [md5=" + dataMD5 + ", orders=" + orderContentDatas.size() + "]";
		}
	}

	/**
	 * 一个已支付订单的内容
	 */
	public static class OrderContentData {
		/**
		 * Both fields are set only by OrderRecoverData.parse.
		 */
		private String importType;
		private MMCPayController.ServiceContent serviceContent;

		/** 订单属于哪个应用的数据，如"qifumingdeng" */
		public String getImportType() {
			return importType;
		}

		public MMCPayController.ServiceContent getServiceContent() {
			return serviceContent;
		}
	}
}
