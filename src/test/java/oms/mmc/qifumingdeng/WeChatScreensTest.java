/*
 * Opens the account screen and the about screen from the home menu and checks clipboard copies,
 * the launch of the com.tencent.mm app, and WXService's floating bar. openFromMenu builds the home
 * screen and taps a menu row found by HomeMenuTest.row. It checks which activity was requested,
 * builds it from that intent, and clears the services it started on its own, so later assertions
 * see only the ones a tap starts. installWeChat registers a package in Robolectric's package
 * manager, and the tests show both screens act differently with and without it. Floating views are
 * read from the shadow window manager.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.service.WXService;

/** The WeChat public account screen and its floating bar, and about us. */
@RunWith(RobolectricTestRunner.class)
public class WeChatScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static void idle() {
		// Two seconds of looper time lets the popup menu and any delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Starts the home screen, taps the menu row with this title and starts the screen it asks for. */
	private static <T extends Activity> T openFromMenu(int title, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity(); // the first-run guide
		main.findViewById(R.id.imgbtn_jieshao).performClick();
		idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		HomeMenuTest.row(menu, title).performClick();
		// The intent must name the requested screen, and the screen is built from that same intent
		// so it gets whatever extras the menu set.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(started).clearStartedServices(); // the ones the screens start for themselves
		return started;
	}

	/**
	 * Static and package-private so other tests can reuse it; versionCode lets the caller pick the
	 * installed version.
	 */
	static void installWeChat(int versionCode) {
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		weixin.versionCode = versionCode;
		weixin.applicationInfo = new ApplicationInfo();
		weixin.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
	}

	private CharSequence clipboard() {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns null when nothing has been copied, which the about test uses to prove that no
		// copy took place.
		return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText() : null;
	}

	private static List<View> floatingViews(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	@Test
	public void copiesTheAccountAndWithoutWeChatSaysItIsNotInstalled() {
		WeiXinFuWuActivity screen = openFromMenu(R.string.qifumingdeng_weixin_title, WeiXinFuWuActivity.class);
		assertTrue("title placeholder shows", screen.findViewById(oms.mmc.R.id.oms_mmc_top_title_text).getWidth() > 0);
		screen.findViewById(R.id.Weixin_fuzhi_tv).performClick();
		assertEquals("demo_wx_account", clipboard().toString());
		assertEquals(screen.getString(R.string.qifumingdeng_weixin_chenggong), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.Weixin_guanzhu_tv).performClick();
		// Without the package, the follow tap only shows a toast and starts neither an activity
		// nor a service.
		assertEquals("手机没有安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(shadowOf(screen).getNextStartedService());
	}

	@Test
	public void followOpensWeChatAndTheFloatingBarCopiesAndCloses() {
		installWeChat(1000);
		WeiXinFuWuActivity screen = openFromMenu(R.string.qifumingdeng_weixin_title, WeiXinFuWuActivity.class);
		screen.findViewById(R.id.Weixin_guanzhu_tv).performClick();
		Intent weixin = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.tencent.mm", weixin.getComponent().getPackageName());
		assertEquals("com.tencent.mm.ui.LauncherUI", weixin.getComponent().getClassName());
		// The follow tap also starts WXService, and its intent is reused below to build that
		// service.
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(WXService.class.getName(), service.getComponent().getClassName());

		// Counting views before and after isolates the one the service adds, because other views
		// may already be attached.
		int before = floatingViews(app).size();
		ServiceController<WXService> bar = Robolectric.buildService(WXService.class, service).create();
		List<View> views = floatingViews(app);
		assertEquals(before + 1, views.size());
		// The bar is taken as the last attached view; its copy button fills the clipboard and the
		// service stops itself.
		views.get(views.size() - 1).findViewById(R.id.weixin_float_dlg_btn_copy).performClick();
		assertEquals("example_wechat_id", clipboard().toString());
		assertTrue(shadowOf(bar.get()).isStoppedBySelf());
		bar.destroy();
		// Destroying the service removes its view, so the count drops back.
		assertEquals(before, floatingViews(app).size());

		// A second instance checks that the close button alone also stops the service.
		ServiceController<WXService> again = Robolectric.buildService(WXService.class, service).create();
		views = floatingViews(app);
		views.get(views.size() - 1).findViewById(R.id.weixin_float_dlg_btn_colse).performClick();
		assertTrue(shadowOf(again.get()).isStoppedBySelf());
		again.destroy();
	}

	@Test
	public void aboutUsCopiesTheWeChatNumberOnlyWithWeChatAndCloses() {
		AboutUsActivity about = openFromMenu(R.string.qifumingdeng_about_us, AboutUsActivity.class);
		about.findViewById(R.id.tv_about_wx_num).performClick();
		// Without the package, tapping the number neither starts an activity nor copies anything.
		assertNull(shadowOf(about).getNextStartedActivity());
		assertNull(clipboard());

		installWeChat(1000);
		about.findViewById(R.id.tv_about_wx_num).performClick();
		assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertEquals("example_wx_account", clipboard().toString());

		about.findViewById(R.id.about_close_img_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
