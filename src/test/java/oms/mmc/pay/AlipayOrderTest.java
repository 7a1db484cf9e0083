/*
 * Drives the pay flow against a local OrderServer and the AlipayApp class, which records the
 * orders it receives. Before each test the OrderAsync singleton and the AlipayApp records are
 * cleared, and a fresh server and Activity are started. The tests follow an order from InlandPay's
 * dialog to Alipay, then queue a paid offline order and upload it through SaveOrderService. They
 * also recover the paid orders of this device through OrderAsync and check MMCKeyUtil.verify.
 * waitFor pumps the main looper until a condition holds or five seconds pass.
 */
package oms.mmc.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eg.android.AlipayGphone.AlipayApp;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import oms.mmc.encryption.Base64;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.tools.Umeng;
import oms.mmc.util.Util;
import oms.mmc.widget.InlandPayDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.OrderServer;

/** The pay chain (InlandPay -> MMCPayController -> order server -> AliPay), the recovery of paid orders, the order signature. */
@RunWith(RobolectricTestRunner.class)
public class AlipayOrderTest {

	private OrderServer server;
	private Activity activity;
	private final Result result = new Result();
	/**
	 * The shared content goes through InlandPay and is compared with what the callbacks and the
	 * recovered order carry.
	 */
	private final MMCPayController.ServiceContent sc = new MMCPayController.ServiceContent(1, "{\"name\":\"张三\",\"days\":21}");

	@Before
	public void setUp() throws Exception {
		// a phone has one application per process; each test here has a new one
		ReflectionHelpers.setStaticField(OrderAsync.class, "sOrderAsync", null);
		AlipayApp.reset();
		server = OrderServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		AlipayApp.reset();
	}

	@Test
	public void alipayWithoutPayEndsUnpaidAndReopensTheChooser() throws Exception {
		new InlandPay(activity, result).buyTipDialog("10032", "qfmd_21", null, sc, 6f, "明灯21天", "明灯21天");
		// The chooser dialog showing again marks the end of the unpaid flow.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InlandPayDialog);

		// the order server signs no order id: the offline order went to the Alipay stand-in
		List<String> orders = AlipayApp.getReceivedOrders();
		assertEquals(1, orders.size());
		// Alipay received the order with the 6f fee written with two decimals.
		assertTrue(orders.get(0), orders.get(0).contains("total_fee=\"6.00\""));
		// No callback ran, because an Alipay result without payment is not reported to the caller.
		assertEquals("", result.calls);
		assertTrue(MMCPayController.getOfflineData(activity).isEmpty());
		// Without a payment, nothing was queued offline and nothing was uploaded.
		assertTrue(server.getOrders().isEmpty());
	}

	@Test
	public void paidOfflineOrderIsReportedQueuedAndUploadedUnpaid() throws Exception {
		// Makes the next Alipay result a payment.
		AlipayApp.setNextResultPaid(true);
		new InlandPay(activity, result).buyTipDialog("10032", "qfmd_21", null, sc, 6f, "明灯21天", "明灯21天");
		waitFor(() -> result.calls.length() > 0);
		assertEquals("paid 10032 qfmd_21;", result.calls);
		assertEquals(sc.getContent(), result.content.getContent());

		Map<String, String> offline = MMCPayController.getOfflineData(activity);
		assertEquals(1, offline.size());
		String orderId = offline.keySet().iterator().next();
		// The offline queue maps each order id to its order JSON, and that JSON's out_trade_no
		// repeats the key.
		assertEquals(orderId, new JSONObject(offline.get(orderId)).getString("out_trade_no"));

		Application app = RuntimeEnvironment.getApplication();
		// startAsync only starts SaveOrderService through an intent. Robolectric does not run a
		// started service, so the test builds the service and calls startCommand itself.
		OrderAsync.getInstance(app).startAsync();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SaveOrderService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(SaveOrderService.class, intent).create().startCommand(0, 1);
		// The upload empties the offline queue once the server has taken the order.
		waitFor(() -> MMCPayController.getOfflineData(activity).isEmpty());

		OrderServer.Order saved = server.getOrder(orderId);
		assertNotNull(saved);
		// The server holds the uploaded order as unpaid, because uploading stores the order
		// without marking it paid.
		assertFalse(saved.paid);
		assertEquals("10032", new JSONObject(saved.json).getString("productid"));
	}

	@Test
	public void recoveryBringsBackOnlyThePaidOrdersOfThisDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String device = Util.getUUID(app);
		String channel = Umeng.getUmengChannel(app);
		OrderAsync async = OrderAsync.getInstance(app);
		MMCPayController.ServiceContent other = new MMCPayController.ServiceContent(1, "{\"name\":\"李四\"}");
		// syncSaveOrder posts the order directly and returns the server's answer, which here
		// carries status 1.
		assertTrue(async.syncSaveOrder(order("A1", device, channel, sc)).contains("\"status\":1"));
		async.syncSaveOrder(order("B2", device, channel, other));
		async.syncSaveOrder(order("C3", "another-device", channel, other));
		// While no order is paid, recovery returns null rather than an empty list.
		assertNull(async.getOrderRecoverData(null, null, device, "10032", channel));

		// Only A1 is both paid and from this device: B2 is unpaid and C3 belongs to another
		// device. So exactly one order comes back, with the import type given to markPaid and the
		// original content.
		server.markPaid("A1", "qifumingdeng");
		server.markPaid("C3", "qifumingdeng");
		OrderAsync.OrderRecoverData data = async.getOrderRecoverData(null, null, device, "10032", channel);
		assertEquals(1, data.getOrderContentDatas().size());
		OrderAsync.OrderContentData paid = data.getOrderContentDatas().get(0);
		assertEquals("qifumingdeng", paid.getImportType());
		assertEquals(sc.getContent(), paid.getServiceContent().getContent());
		assertNotNull(data.getDataMD5());
	}

	@Test
	public void orderSignatureCheckRefusesEvenAWellFormedSignature() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String content = Base64.encode("{\"orderid\":\"1\"}");
		Signature signer = Signature.getInstance("SHA1WithRSA");
		signer.initSign(pair.getPrivate());
		signer.update(content.getBytes("UTF-8"));
		// A signature made with a newly generated key pair verifies false, and so does an empty
		// signature.
		assertFalse(MMCKeyUtil.verify(content, Base64.encode(signer.sign())));
		assertFalse(MMCKeyUtil.verify(content, ""));
	}

	private static String order(String id, String device, String channel, MMCPayController.ServiceContent content) throws Exception {
		// Builds the same JSON that the pay flow sends, then sets out_trade_no so the test chooses
		// the order id.
		return MMCPayController.getOrderContentJsonObject("1", "10032", "qfmd_21", content.getContentString(), channel, "1", "", device, "CN")
				.put("out_trade_no", id).toString();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Fails the test after five seconds. Each round runs the pending main-looper work, then
		// sleeps 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** What InlandPay reports to its caller. */
	static class Result implements MMCPayController.OnOrderResult {
		/**
		 * Each callback is appended in turn, so one string shows both which callbacks ran and how
		 * many times.
		 */
		String calls = "";
		MMCPayController.ServiceContent content;

		@Override
		public void onPaySuccessed(String productid, String serverid, MMCPayController.ServiceContent serviceContent) {
			calls += "paid " + productid + " " + serverid + ";";
			content = serviceContent;
		}

		@Override
		public void onPayFailture(String productid, String serverid, MMCPayController.ServiceContent serviceContent) {
			calls += "failed;";
		}

		@Override
		public void onPayCancel(String productid, String serverid, MMCPayController.ServiceContent serviceContent) {
			calls += "cancel;";
		}
	}
}
