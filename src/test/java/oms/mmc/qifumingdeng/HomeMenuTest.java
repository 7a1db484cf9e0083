/*
 * Robolectric tests of MainActivity's home screen: the wallpaper button, the popup menu rows and
 * the back key. The wallpaper test hides the bars and saves the screen to a PNG. It then finds the
 * package's own WallpaperService, feeds its engine a proxy holder and compares the drawn pixels
 * with the file. A cancelled chooser result must bring the bars back. The menu tests use three
 * helpers in sequence: startMain starts the activity and drops the guide's intent, openMenu clicks
 * the menu button and returns the latest popup, and row finds a row by its title. The back-key
 * tests show that the rated flag in the preferences, and the WeChat version installed, decide
 * between the rating dialog, the WeChat dialog and finishing.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.dialog.ShowDialog;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;

/** Home screen: the wallpaper button, the menu and the back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static void idleFor(int seconds) {
		// The main looper's clock is advanced by this many seconds, running every task that falls
		// due; idleFor(0) runs only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The guide's intent is popped here so that later getNextStartedActivity calls see only
		// what the test triggers.
		shadowOf(main).getNextStartedActivity(); // the first-run guide
		idleFor(0);
		return main;
	}

	private PopupWindow openMenu(MainActivity main) {
		main.findViewById(R.id.imgbtn_jieshao).performClick();
		idleFor(0);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The menu row showing the given title. */
	static View row(PopupWindow menu, int title) {
		// The rows sit in the container with id 100. A row matches when it is a ViewGroup whose
		// first child's text equals the resolved title. Children that are not ViewGroups are
		// skipped, a first child that is not a TextView throws ClassCastException, and no match
		// fails with the missing title.
		ViewGroup rows = (ViewGroup) menu.getContentView().findViewById(100);
		String text = menu.getContentView().getContext().getString(title);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View child = rows.getChildAt(i);
			if (child instanceof ViewGroup && text.equals(((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString())) {
				return child;
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	@Test
	public void wallpaperButtonHidesBarsSavesScreenForTheAppsWallpaperAndResultBringsThemBack() throws Exception {
		// a lamp with an entry that still has days shows the wallpaper button
		app.getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE).edit().putInt("dengposition", 3).commit();
		PersonMap p = PersonMap.newInstance("张三", 1, 370000000000L, 0, "QiFuMingDeng");
		p.putInt("FoxiangPosition", 3);
		p.putInt("PersonQifuDays", 21);
		// The entry begins now with 21 days, so its days have not run out when the screen is
		// built.
		p.putLong("PersonQifuBeginTime", Calendar.getInstance().getTimeInMillis());
		p.putString("PersonWish", "平安");
		UsersProvider.addPerson(app, p);
		MainActivity main = startMain();
		View set = main.findViewById(R.id.img_button_set);
		View bottom = main.findViewById(R.id.bottom_bar_linearLayout_main);
		View bar = main.findViewById(R.id.frame_bar);
		assertEquals(View.VISIBLE, set.getVisibility());

		set.performClick();
		assertEquals(View.INVISIBLE, bottom.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.button_gongdeng).getVisibility());
		// wallper.png is written to the app's files directory; a non-empty file shows that the
		// screen was actually saved.
		assertTrue(main.getFileStreamPath("wallper.png").length() > 0);
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, chooser.requestCode);
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.intent.getAction());

		// the chooser finds the app's wallpaper, whose engine draws the saved screen
		List<ResolveInfo> wallpapers = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		assertEquals(1, wallpapers.size());
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, wallpapers.get(0).serviceInfo.permission);
		Bitmap saved = BitmapFactory.decodeFile(main.getFileStreamPath("wallper.png").getPath());
		final Bitmap surface = Bitmap.createBitmap(saved.getWidth(), saved.getHeight(), Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> "lockCanvas".equals(method.getName()) ? new Canvas(surface) : null);
		WallpaperService service = (WallpaperService) Robolectric.buildService(
				Class.forName(wallpapers.get(0).serviceInfo.name).asSubclass(Service.class)).create().get();
		// The surface is sized to the saved bitmap, so a pixel-exact match means the engine drew
		// the PNG unscaled at the origin.
		service.onCreateEngine().onSurfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
		int[] want = new int[saved.getWidth() * saved.getHeight()];
		int[] drawn = new int[want.length];
		saved.getPixels(want, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
		surface.getPixels(drawn, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
		assertArrayEquals(want, drawn);

		// Even a cancelled result must restore the bottom bar, the top bar and the lamp-choice
		// button.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_lingqian).getVisibility());
	}

	@Test
	public void menuItemsOpenIntroFeedbackWeChatAndAboutUsAndASecondTapClosesIt() {
		MainActivity main = startMain();
		PopupWindow menu = openMenu(main);
		assertTrue(menu.isShowing());
		// A second tap on the menu button toggles the menu closed. idleFor(2) lets a delayed
		// dismissal of up to two seconds run.
		main.findViewById(R.id.imgbtn_jieshao).performClick();
		idleFor(2);
		assertFalse(menu.isShowing());

		// The same popup is shown again rather than built anew, so row() can reuse the returned
		// reference.
		assertSame(menu, openMenu(main));
		// The "about" row closes the menu and opens a ShowDialog that holds the intro text.
		row(menu, R.string.qifumingdeng_about).performClick();
		idleFor(2);
		assertFalse(menu.isShowing());
		android.app.Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro instanceof ShowDialog && intro.isShowing());
		assertEquals(main.getString(R.string.qifumingdeng_jianjie), ((TextView) intro.findViewById(R.id.text)).getText().toString());
		intro.dismiss();

		row(openMenu(main), R.string.qifumingdeng_feedback).performClick();
		idleFor(2);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(feedback.isShowing());
		assertEquals("Feedback", shadowOf(feedback).getTitle().toString());
		feedback.dismiss();

		row(openMenu(main), R.string.qifumingdeng_weixin_title).performClick();
		// The WeChat row starts its activity at once, before the looper is idled.
		assertEquals(WeiXinFuWuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		idleFor(2);
		row(openMenu(main), R.string.qifumingdeng_about_us).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restorePurchasesStaysLockedForSixHoursAfterAPayBack() {
		// MMCPayBackViewWrapper records a successful pay back under the menu's key "qifumingdeng"
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("qifumingdeng", System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS).commit();
		MainActivity main = startMain();
		View restore = row(openMenu(main), R.string.qifumingdeng_top_item_re);
		assertFalse(restore.isClickable());
		restore.performClick();
		idleFor(0);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void backShowsTheRatingDialogOnceThenFinishes() {
		MainActivity main = startMain();
		// With no rating recorded, the first back press only shows the rating dialog; the activity
		// finishes after its negative button is pressed.
		main.onBackPressed();
		idleFor(0);
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rating.isShowing());
		assertEquals(main.getString(R.string.oms_mmc_gm_pinfen_dialogtext), shadowOf(rating).getMessage().toString());
		assertFalse(main.isFinishing());
		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOffersWeChatWhenAlreadyRatedElseFinishes() {
		// Storing true under "pin_fen_" plus the package name marks the app as rated, so back
		// finishes at once with no dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pin_fen_" + app.getPackageName(), true).commit();
		MainActivity main = startMain();
		main.onBackPressed();
		idleFor(0);
		assertTrue(main.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		WeChatScreensTest.installWeChat(300); // the WeChat dialog is offered below version 350
		// A second MainActivity is started after WeChat version 300 is installed, so this back
		// press finds WeChat and shows its dialog instead of finishing.
		main = startMain();
		main.onBackPressed();
		idleFor(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.oms_mmc_gm_weixin_dialogtext), shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());
	}
}
