/*
 * Stand-in for the company's order server that oms.mmc.pay.OrderAsync talks to
 * (http://order.example/api/..., port 80, host mapped to 127.0.0.1 through stubs/hosts).
 * A small working server on 127.0.0.1:80, shared with the other stand-ins through LocalWebHost:
 *  - Order_Add: it holds no signing key, so it issues no signed order id (Alipay, WeChat, MM,
 *    Google) and answers status 0; MMCPayController then takes its offline path. A UnionPay order
 *    (pay_id 7) needs no signature: it gets an order id and a transaction number (tn), unpaid.
 *  - Order_Save: stores the offline orders SaveOrderService uploads (by out_trade_no), unpaid.
 *  - Order_Recover: hands back the paid orders of a device id, product and channel.
 *  - Order_GooglePay: records the reported Google purchase; it cannot verify it, so nothing is paid.
 * Nothing is ever marked paid except by a test's own call to markPaid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {
	public static final String HOST = "order.example";

	private static final String PAY_ID_UNIONPAY = "7";

	private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();
	private final List<String> mGooglePayResults = new ArrayList<String>();
	private int mNextId = 1;

	/** One order the server holds. */
	public static class Order {
		public final String orderId;
		public final String json;
		public boolean paid;
		public String importType;

		Order(String orderId, String json) {
			this.orderId = orderId;
			this.json = json;
		}
	}

	/** Starts serving order.example on 127.0.0.1:80 (LocalWebHost), with no orders held. */
	public static OrderServer start() throws IOException {
		OrderServer server = new OrderServer();
		LocalWebHost.register(HOST, server.new ApiHandler());
		return server;
	}

	public void stop() {
		LocalWebHost.unregister(HOST);
	}

	// ---- calls for tests ----

	/** The orders held, in the order they came. */
	public synchronized List<Order> getOrders() {
		return new ArrayList<Order>(mOrders.values());
	}

	public synchronized Order getOrder(String orderId) {
		return mOrders.get(orderId);
	}

	/** Stores an order as the upload of SaveOrderService does (json with out_trade_no); unpaid. */
	public synchronized Order putOrder(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		String orderId = object.optString("out_trade_no", null);
		if (orderId == null || orderId.length() == 0) {
			orderId = newOrderId();
		}
		Order order = mOrders.get(orderId);
		if (order == null || !order.json.equals(json)) {
			Order old = order;
			order = new Order(orderId, json);
			if (old != null) {
				order.paid = old.paid;
				order.importType = old.importType;
			}
			mOrders.put(orderId, order);
		}
		return order;
	}

	/**
	 * For tests only: marks an order paid, for the app data type importType (e.g. "qifumingdeng").
	 *
	 * @return false when no such order is held
	 */
	public synchronized boolean markPaid(String orderId, String importType) {
		Order order = mOrders.get(orderId);
		if (order == null) {
			return false;
		}
		order.paid = true;
		order.importType = importType;
		return true;
	}

	/** The Google purchase reports received (content), unverified. */
	public synchronized List<String> getGooglePayResults() {
		return new ArrayList<String>(mGooglePayResults);
	}

	// ---- the server's API ----

	synchronized String addOrder(Map<String, String> params) throws JSONException {
		String content = params.get("content");
		if (content == null || content.length() == 0) {
			return result(0, "Empty order");
		}
		JSONObject json = new JSONObject(content);
		if (!PAY_ID_UNIONPAY.equals(json.optString("pay_id"))) {
			return result(0, "订单服务器没有签名密钥，无法生成订单");
		}
		String orderId = newOrderId();
		json.put("out_trade_no", orderId);
		mOrders.put(orderId, new Order(orderId, json.toString()));
		JSONObject answer = new JSONObject();
		answer.put("orderId", orderId);
		answer.put("tn", "TN" + orderId);
		answer.put("mode", "00");
		return result(1, answer.toString());
	}

	synchronized String saveOrder(Map<String, String> params) throws JSONException {
		String content = params.get("content");
		if (content == null || content.length() == 0) {
			return result(0, "Empty order");
		}
		putOrder(content);
		return result(1, "saved");
	}

	synchronized String recoverOrders(Map<String, String> params) throws JSONException {
		String devicesn = params.get("devicesn");
		String productid = params.get("productid");
		String channel = params.get("channel");
		JSONArray array = new JSONArray();
		for (Order order : mOrders.values()) {
			if (!order.paid) {
				continue;
			}
			JSONObject json = new JSONObject(order.json);
			if (same(devicesn, json.optString("devicesn")) && same(productid, json.optString("productid"))
					&& same(channel, json.optString("channel"))) {
				JSONObject item = new JSONObject();
				item.put("orderid", order.orderId);
				item.put("importtype", order.importType == null ? "" : order.importType);
				item.put("servicecontent", json.optString("servicecontent"));
				array.put(item);
			}
		}
		if (array.length() == 0) {
			return result(0, "No paid orders");
		}
		return result(1, array.toString());
	}

	synchronized String googlePayResult(Map<String, String> params) throws JSONException {
		mGooglePayResults.add(params.get("content"));
		return result(0, "Purchase not verified");
	}

	private String newOrderId() {
		return "S" + System.currentTimeMillis() + (mNextId++);
	}

	private static boolean same(String wanted, String value) {
		return wanted != null && wanted.equals(value);
	}

	private static String result(int status, String content) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("content", content);
		return json.toString();
	}

	private class ApiHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			String name = path.startsWith("/api/") ? path.substring("/api/".length()) : "";
			int code = 200;
			String body;
			try {
				Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					params.putAll(parseForm(query));
				}
				if ("Order_Add".equals(name)) {
					body = addOrder(params);
				} else if ("Order_Save".equals(name)) {
					body = saveOrder(params);
				} else if ("Order_Recover".equals(name)) {
					body = recoverOrders(params);
				} else if ("Order_GooglePay".equals(name)) {
					body = googlePayResult(params);
				} else {
					code = 404;
					body = "Not found";
				}
			} catch (JSONException e) {
				code = 400;
				body = "Bad request: " + e.getMessage();
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(code, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.length() == 0) {
			return params;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			params.put(key, value);
		}
		return params;
	}
}
