/*
 * Runs each of MMCPayController's other payment channels until it reports a result, and none of
 * them pays. Before each test the OrderAsync singleton is cleared, and a fresh OrderServer and
 * Activity are started. Channels made through the controller report to AlipayOrderTest.Result,
 * while those built directly report to listener. Robolectric shadows supply the installed
 * packages, service binds, manifest metadata, dialogs and started activities that each path
 * checks.
 */
package oms.mmc.pay;

import static oms.mmc.pay.AlipayOrderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.eg.android.AlipayGphone.AlipayApp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Proxy;

import oms.mmc.R;
import oms.mmc.pay.gmpay.GMPayManagerV3;
import oms.mmc.pay.gmpay.plugin.IMMCBillListener;
import oms.mmc.pay.gmpay.plugin.IMMCBillingService;
import oms.mmc.pay.gmpay.plugin.PluginBillPay;
import oms.mmc.pay.mmpay.MMpay;
import oms.mmc.pay.twmpay.TWMpay;
import oms.mmc.pay.wxpay.WXPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LocalWebHost;
import stubserver.OrderServer;

/** Each other channel of MMCPayController reaches its stand-in and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {

	private OrderServer server;
	private Activity activity;
	private final AlipayOrderTest.Result result = new AlipayOrderTest.Result();
	private final MMCPayController.ServiceContent sc = new MMCPayController.ServiceContent(1, "{\"name\":\"张三\"}");
	/**
	 * Holds the results of channels that report to an OnPayLinstener, appended in order.
	 */
	private String answers = "";
	private final OnPayLinstener listener = new OnPayLinstener() {
		public void onInitFinished() {
		}

		public void onPaySuccessed(String id) {
			answers += "paid " + id + ";";
		}

		public void onPayFailture(String id, String code) {
			answers += "failed " + id + ";";
		}

		public void onPayCancel(String id) {
			answers += "cancel " + id + ";";
		}
	};

	@Before
	public void setUp() throws Exception {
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
	}

	@Test
	public void wechatGetsNoSignedOrderAndWechatIsNotThere() throws Exception {
		MMCPayController controller = new MMCPayController(activity, "u", result);
		WXPay wx = controller.getWXPay(activity);
		// WeChat is not present under Robolectric, so its API is unsupported and buyAndPay only
		// shows the not-supported toast.
		assertFalse(wx.isSupportAPI());
		wx.buyAndPay(activity, "o1", "{\"retcode\":0,\"prepayid\":\"p\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"k\",\"sign\":\"s\"}");
		assertEquals(activity.getString(R.string.oms_mmc_order_wx_support_not), ShadowToast.getTextOfLatestToast());

		controller.wxpay(activity, wx, "10032", "qfmd_21", sc, "明灯", "明灯");
		// The order server signs no WeChat order, so the controller shows a retry dialog.
		// retryDialog leaves out the progress dialog so the wait ends on the right one.
		waitFor(() -> retryDialog() != null);
		// Declining the retry reports cancel, and no request ever reached WeChat.
		retryDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel;", result.calls);
		assertTrue(WXAPIFactory.getSentRequests().isEmpty());
	}

	@Test
	public void wechatOrderWithAnErrorCodeIsReportedFailed() {
		MMCPayController controller = new MMCPayController(activity, "u", result);
		WXPay wx = controller.getWXPay(activity);
		// as on a phone with WeChat installed
		ReflectionHelpers.setField(wx, "mIwxapi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> method.getName().equals("getWXAppSupportAPI") ? 570425345 : false));
		// A retcode other than 0 in the prepay answer is reported as a failure.
		wx.buyAndPay(activity, "o1", "{\"retcode\":-1,\"retmsg\":\"签名错误\"}");
		assertEquals("failed;", result.calls);
	}

	@Test
	public void unionPayScreenAnswersCancel() throws Exception {
		MMCPayController controller = new MMCPayController(activity, "u", result);
		controller.unionPay(activity, controller.getUnionPay(activity), "10032", "qfmd_21", sc, "明灯", "明灯");
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// A result with another request code and no data is ignored: only the single cancel below
		// follows.
		controller.onActivityResult(2, Activity.RESULT_CANCELED, null); // another screen's result, no data
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The UnionPay screen is created from the intent that was started, and its result code and
		// intent are fed back to the controller.
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(PayActivity.class, started.intent).create().get());
		controller.onActivityResult(started.requestCode, screen.getResultCode(), screen.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel;", result.calls);
		// The order was uploaded before the screen opened, and it stays unpaid.
		assertEquals(1, server.getOrders().size());
		assertFalse(server.getOrders().get(0).paid);
	}

	@Test
	public void mmOrderIsCancelled() {
		MMCPayController controller = new MMCPayController(activity, "u", result);
		MMpay mm = controller.getMMPay(activity, "300008", "MMKEY");
		final String[] answer = new String[1];
		mm.order(activity, "o1", "30000800001", new MMpay.SimpleMMpayListener() {
			public void onPaySuccessed(String id) {
				answer[0] = "paid " + id;
			}

			public void onPayFailture(String id, String message) {
				answer[0] = "failed " + id + " " + message;
			}
		});
		// The answer reaches the listener only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed o1 订购结果：用户取消了订购", answer[0]);
	}

	@Test
	public void googlePlayIsUnavailable() {
		// This GM_KEY in the manifest metadata makes setup report false through the callback.
		metaData().putString("GM_KEY", "no-key-here");
		final Boolean[] enabled = new Boolean[1];
		MMCPayController controller = new MMCPayController(activity, "u", result, new GMPayManagerV3.OnSetupCallBack() {
			public void onGMPayEnable(boolean enable) {
				enabled[0] = enable;
			}
		});
		GMPayManagerV3 gm = controller.getGMPay(activity, new String[] { "sku" }, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.FALSE, enabled[0]);
		// With the flag at -1, buy returns false and the order result gets no call.
		assertEquals(-1, controller.getGMpayFlag());
		assertFalse(gm.buy(activity, "sku", 1, "o1"));
		assertEquals("", result.calls);
	}

	@Test
	public void pluginBillPayIsNotInstalled() {
		// as on a phone without the plugin: nothing answers the bind
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PluginBillPay.BILL_PLUGIN_ACTION);
		MMCPayController controller = new MMCPayController(activity, "u", result);
		PluginBillPay plugin = controller.getPluginBillPay(activity, "oms.mmc.pay.plugin.example", new String[] { "sku" }, null, null);
		plugin.buy(activity, "sku", "o1");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.pay_plugin_download_title), shadowOf(dialog).getTitle());
		// This request code together with RESULT_CANCELED reports cancel to the controller's
		// result.
		plugin.onActivityResult(2345, Activity.RESULT_CANCELED, null);
		assertEquals("cancel;", result.calls);
	}

	@Test
	public void pluginPayReportsAnOrderItCannotVerify() throws Exception {
		// an order server answer that does not carry the order server's signature
		LocalWebHost.register(OrderServer.HOST, exchange -> {
			// The reply has status 1, but its inner content has an empty sign, so the controller
			// cannot verify the order and reports a failure.
			byte[] body = "{\"status\":1,\"content\":\"{\\\"content\\\":\\\"e30=\\\",\\\"sign\\\":\\\"\\\"}\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PluginBillPay.BILL_PLUGIN_ACTION);
		MMCPayController controller = new MMCPayController(activity, "u", result);
		// The plugin is unbindable here as well; the reported failure comes from the order check.
		PluginBillPay plugin = controller.getPluginBillPay(activity, PLUGIN, new String[] { "sku" }, null, null);
		controller.pluginPay(activity, plugin, "10032", "qfmd_21", sc, "sku");
		waitFor(() -> result.calls.length() > 0);
		assertEquals("failed;", result.calls);
	}

	@Test
	public void pluginBillPayBindsAgainAfterAFailedBindAndLaunchesABuyOnce() {
		// the plugin is installed and signed as the app is; its first bind fails
		Application app = RuntimeEnvironment.getApplication();
		Signature[] signed = { new Signature("0102") };
		// The app and the plugin share signatures, and the plugin has the expected version, so
		// PluginBillPay accepts the installed plugin.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
		PackageInfo info = new PackageInfo();
		info.packageName = PLUGIN;
		info.versionCode = PluginBillPay.BILL_PLUGIN_VERSION;
		info.signatures = signed;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The bind made in the constructor throws. Clearing the throw right after it lets the
		// later bind that buy triggers succeed.
		shadowOf(app).setThrowInBindService(new SecurityException());
		PluginBillPay pay = new PluginBillPay(activity, PLUGIN, new String[] { "sku" }, null, listener);
		shadowOf(app).setThrowInBindService(null);
		ComponentName name = new ComponentName(PLUGIN, PLUGIN + ".BillService");
		IBinder service = new PluginService();
		shadowOf(app).setComponentNameAndServiceForBindService(name, service);

		pay.buy(activity, "sku", "o1");
		shadowOf(Looper.getMainLooper()).idle();
		// The buy screen opened with the order id as its payload.
		assertEquals("o1", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(PluginBillPay.INTENT_DATA_PAYLOAD));
		// the plugin's process restarts: its service disconnects and connects again
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		// A reconnect after the buy must not launch the pending buy a second time.
		connection.onServiceDisconnected(name);
		connection.onServiceConnected(name, service);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void taiwanMobileSignInIsRefused() {
		// The sign-in is refused, so the buy ends as a failure.
		new TWMpay(activity, result).buy("content-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed;", result.calls);
	}

	@Test
	public void doublePayInChinaGoesToAlipayAndIsCancelled() throws Exception {
		metaData().putString("PLUGIN_PACKAGE", "oms.mmc.pay.plugin.example");
		// The zh-rCN qualifiers make isCN true, so DoublePay goes to Alipay. Alipay's unpaid
		// result then comes back as a cancel with the order id.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		Activity cn = Robolectric.buildActivity(Activity.class).setup().get();
		DoublePay pay = new DoublePay(cn, new String[] { "sku" }, null, listener);
		assertTrue(pay.isCN());
		pay.buyAndPay(cn, "a1", "明灯", "明灯", 6f, "sku");
		waitFor(() -> answers.length() > 0);
		assertEquals("cancel a1;", answers);
		assertTrue(AlipayApp.getReceivedOrders().get(0).contains("out_trade_no=\"a1\""));
	}

	private static final String PLUGIN = "oms.mmc.pay.plugin.example";

	/** A payment plugin's billing service that opens its purchase screen and never pays. */
	private static class PluginService extends Binder implements IMMCBillingService {
		PluginService() {
			// attachInterface makes queryLocalInterface return this object, so the stub's
			// asInterface hands PluginBillPay the object itself rather than a proxy.
			attachInterface(this, IMMCBillingService.Stub.DESCRIPTOR);
		}

		public void register(String key, IMMCBillListener listener) {
		}

		public void unregister(String key, IMMCBillListener listener) {
		}

		/**
		 * Returns only the package and class of the buy screen, which PluginBillPay then starts
		 * for a result.
		 */
		public Bundle getBuyIntent(int version, String packageName, String sku, String payload) {
			Bundle bundle = new Bundle();
			bundle.putString(PluginBillPay.INTENT_DATA_PACKAGENAME, PLUGIN);
			bundle.putString(PluginBillPay.INTENT_DATA_CLASS, PLUGIN + ".BuyActivity");
			return bundle;
		}

		public IBinder asBinder() {
			return this;
		}
	}

	private static AlertDialog retryDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog counts, and ProgressDialog is left out because it is itself
		// an AlertDialog.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	private static Bundle metaData() {
		Application app = RuntimeEnvironment.getApplication();
		// Writes here go straight into the manifest metadata that the code under test reads.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}
}
