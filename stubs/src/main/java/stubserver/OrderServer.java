/*
 * Stand-in for the company's order server that oms.mmc.pay.OrderAsync talks to
 * (http://order.example/api/..., port 80, host mapped to 127.0.0.1 through stubs/hosts).
 * A small working server on 127.0.0.1:80, shared with the other stand-ins through LocalWebHost:
 *  - Order_Add: it holds no signing key, so it issues no signed order id (Alipay, WeChat, MM,
 *    Google) and answers status 0; MMCPayController then takes its offline path. A UnionPay order
 *    (pay_id 7) needs no signature: it gets an order id and a transaction number (tn), unpaid.
 *  - Order_Save: stores the offline orders SaveOrderService uploads (by out_trade_no), unpaid.
 *  - Order_Recover: hands back the paid orders of a device id, product and channel.
 *  - Order_GooglePay: it cannot verify a reported Google purchase, so nothing is paid.
 * Nothing is ever marked paid except by a test's own call to markPaid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {
	public static final String HOST = "order.example";

	private static final String PAY_ID_UNIONPAY = "7";

	private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();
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

	/**
	 * For tests only: marks a held order paid, for the app data type importType (e.g. "qifumingdeng").
	 */
	public synchronized void markPaid(String orderId, String importType) {
		Order order = mOrders.get(orderId);
		order.paid = true;
		order.importType = importType;
	}

	// ---- the server's API ----

	synchronized String addOrder(Map<String, String> params) throws JSONException {
		JSONObject json = new JSONObject(params.get("content"));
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
		// 按out_trade_no保存；同一订单再次上传时保留已有的一份
		String orderId = new JSONObject(content).optString("out_trade_no", newOrderId());
		if (!mOrders.containsKey(orderId)) {
			mOrders.put(orderId, new Order(orderId, content));
		}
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
				Map<String, String> params = LocalWebHost.parseParams(new String(LocalWebHost.readBody(exchange), "UTF-8"), true);
				if ("Order_Add".equals(name)) {
					body = addOrder(params);
				} else if ("Order_Save".equals(name)) {
					body = saveOrder(params);
				} else if ("Order_Recover".equals(name)) {
					body = recoverOrders(params);
				} else if ("Order_GooglePay".equals(name)) {
					body = result(0, "Purchase not verified");
				} else {
					code = 404;
					body = "Not found";
				}
			} catch (JSONException e) {
				code = 400;
				body = "Bad request: " + e.getMessage();
			}
			LocalWebHost.send(exchange, code, "application/json; charset=utf-8", body.getBytes("UTF-8"));
		}
	}
}
