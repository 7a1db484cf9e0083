/*
 * Runs the application object under Robolectric: its setup from the manifest, which reads
 * app.properties into the push settings and tags and registers version managers; the certificate
 * check that keeps debug off, together with writing, uploading and deleting the log file; and the
 * update check, with a dialog whose OK downloads and opens the installer, or a toast when there is
 * nothing new. Update answers and HTTP traffic come from a canned update response and
 * LocalWebHost, and tearDown resets both so each test starts with neither.
 */
package oms.mmc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import oms.mmc.R;
import oms.mmc.qifumingdeng.application.CNApplication;
import oms.mmc.qifumingdeng.pay.QiFuMengDengPayVersionManager;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import stubserver.LocalWebHost;

/**
 * The application's own setup (CNApplication from the manifest, through MMCApplication.onCreate)
 * and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MMCApplicationTest {

	/**
	 * Host name answered by LocalWebHost rather than the network; a test registers it and tearDown
	 * removes it.
	 */
	private static final String HOST = "m.fortune-site.example";

	@After
	public void tearDown() {
		// Clearing the canned response matters for the no-update test, which sets none and relies
		// on the check finding nothing.
		UmengUpdateAgent.setUpdateResponse(null);
		LocalWebHost.unregister(HOST);
	}

	@Test
	public void setupReadsAppPropertiesTagsPushAndRegistersVersionManagers() {
		// Robolectric creates the application class named in the manifest, so this is the app's
		// own setup, not a bare Application.
		MMCApplication app = (MMCApplication) RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CNApplication);
		// app.properties: XG id/key and the tags, handed to the push SDK
		assertEquals("qifumingdeng", MMCUtil.getAppProperties(app, "UMENG_APPKEY"));
		assertEquals(2100000001L, XGPushConfig.getAccessId(app));
		assertEquals("QIFUMINGDENG", XGPushConfig.getAccessKey(app));
		assertEquals(new HashSet<String>(Arrays.asList("qifumingdeng", "cn")), XGPushManager.getTags(app));
		// CNApplication's managers, built per lookup for the asking screen
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		assertTrue(app.getMMCVersionHelper().getMainUIVersionManager(activity) instanceof CNApplication.MainUIVersionManager);
		// The key is passed exactly as written, leading space included.
		assertTrue(app.getMMCVersionHelper().getVersionManager(activity, " qfmd_pay_version_manager")
				instanceof QiFuMengDengPayVersionManager);
		// No manager is registered under the browser's adapter key, so the lookup gives null.
		assertNull(app.getMMCVersionHelper().getVersionManager(activity, WebBrowserActivity.ADAPTER_KEY));
	}

	@Test
	public void certificateCheckKeepsDebugOffAndLogIsWrittenThenUploaded() throws Exception {
		MMCApplication app = (MMCApplication) RuntimeEnvironment.getApplication();
		assertFalse(L.Debug);
		// a signed package whose certificate is not the maker's debug one: still not debug
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
		// Debug is forced on first, so the next assert shows that setupDebugMode itself switched
		// it off.
		L.setDebug(true);
		app.setupDebugMode();
		assertFalse(L.Debug);

		// with a card, warnings go to the log file, which uploadLog reports and removes (in debug
		// setupLog starts no upload of its own)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Debug is on while setupLog runs so that it does not start an upload of its own, and off
		// again before logging so the warning is written to the file.
		L.setDebug(true);
		app.setupLog();
		L.setDebug(false);
		L.w("disk full while saving");
		File[] logs = new File(L.getLogDir()).listFiles();
		// Exactly one file is expected, the one setupLog created on the mounted card.
		assertEquals(1, logs.length);
		app.uploadLog();
		assertFalse(logs[0].exists());
		// Reads the last reported error, the one uploadLog just sent.
		String report = MobclickAgent.getReportedErrors().get(MobclickAgent.getReportedErrors().size() - 1);
		assertTrue(report, report.startsWith("model=") && report.contains("W/oms.mmc: disk full while saving"));
	}

	@Test
	public void checkUpdateWithUpdateShowsDialogWhoseOkDownloadsAndInstalls() throws Exception {
		// Arbitrary bytes: the test only checks that the downloaded file holds exactly these.
		final byte[] apk = "new version package".getBytes("UTF-8");
		LocalWebHost.register(HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				LocalWebHost.send(exchange, 200, "application/vnd.android.package-archive", apk);
			}
		});
		// The size is in bytes: 1572864 / 1048576 = 1.5, which the dialog shows as "1.50MB".
		UmengUpdateAgent.setUpdateResponse(new UpdateResponse("2.1.0", "新的灯", "1572864",
				"http://" + HOST + "/qifumingdeng_2.1.0.apk"));
		MMCApplication app = (MMCApplication) RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous callback record that it ran.
		final boolean[] finished = new boolean[1];
		app.checkUpdate(activity, true, new MMCApplication.OnCheckUpdateCallBack() {
			@Override
			public void onCheckFinish() {
				finished[0] = true;
			}
		});
		// Runs everything checkUpdate posted to the main thread, including the dialog and the
		// callback.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(finished[0]);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String content = ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString();
		assertTrue(content, content.contains("2.1.0") && content.contains("1.50MB") && content.contains("新的灯"));
		// no market installed: the simple OK / cancel choice; OK downloads and opens the installer
		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent install = null;
		// The download runs off the main thread, so this polls up to 100 times at 50 ms, about 5
		// seconds, idling the looper each pass so that the posted start of the installer can run.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is opened on the downloaded file, whose bytes must equal what the local
		// host served.
		assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void checkUpdateWithoutUpdateShowsToastAndNoDialog() {
		MMCApplication app = (MMCApplication) RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null callback is passed to show that the check runs without one.
		app.checkUpdate(activity, true, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.UMCheck_noupdate), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
