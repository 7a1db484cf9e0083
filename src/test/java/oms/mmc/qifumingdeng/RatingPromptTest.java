/*
 * Drives MainActivity under Robolectric to check when the rating dialog appears and what each
 * answer leads to. start() builds and resumes the home screen, drops the first started intent, and
 * drains the main looper. The looper clock is then moved with idleFor, so the one-minute timer
 * fires without real waiting. prompt() reads the dialog Robolectric last recorded and counts it
 * only while it is a showing HaoPingDialog, so the tests can assert that no prompt is up by
 * getting null. Online parameters are set through static MobclickAgent calls, so they are cleared
 * around every test.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.comment.CommentHandle;
import oms.mmc.qifumingdeng.dialog.HaoPingDialog;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;

/** The rating prompt on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

	/**
	 * Kept so a test can pause and resume the same activity, which mimics leaving for the market
	 * and coming back.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * Runs both before and after, so a value one test sets, such as the comment switch, never
	 * reaches the next test.
	 */
	@Before
	@After
	public void clearOnlineParams() {
		MobclickAgent.setOnlineConfigParams(null);
	}

	/**
	 * Advances the paused main looper's clock by whole seconds and runs every task due by then;
	 * idleFor(0) only drains the tasks already due.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Taking this intent off the queue leaves the next getNextStartedActivity call free to
		// return the intent the test is looking for.
		shadowOf(main).getNextStartedActivity(); // the first-run guide
		idleFor(0);
	}

	/** The rating dialog on screen, or null. */
	private static HaoPingDialog prompt() {
		// getLatestDialog keeps returning a dialog after it is dismissed, which is why isShowing
		// is checked as well.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof HaoPingDialog && d.isShowing() ? (HaoPingDialog) d : null;
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.haoping_dialog_haoping_tv)).getText().toString();
	}

	/** Rates now, then comes back from the market as if it had stayed there that many seconds. */
	private void rateAndComeBackAfter(int seconds) throws Exception {
		// The tap records haopinStart and opens the market; the pause and resume that follow stand
		// for the trip away.
		prompt().findViewById(R.id.haoping_dialog_haoping_btn).performClick();
		controller.pause();
		if (seconds > 0) {
			// judgePinlun measures the stay with new Date() (the wall clock, which idleFor does not move):
			// the recorded start is moved back instead of waiting
			Field start = MainActivity.class.getDeclaredField("haopinStart");
			start.setAccessible(true);
			// Example: with seconds = 30 the stored start moves 30000 ms earlier, so on resume the
			// stay reads as thirty seconds although almost no real time has passed.
			start.set(main, new Date(((Date) start.get(main)).getTime() - seconds * 1000L));
		}
		controller.resume();
		// Lets the dialog update posted during resume run before the caller reads the text.
		idleFor(0);
	}

	/**
	 * Returns null while the strip has no children yet, so the polling loop can call this before
	 * the rebuild has finished.
	 */
	private static String days(ViewGroup strip) {
		return strip.getChildCount() == 0 ? null
				: ((TextView) strip.getChildAt(0).findViewById(R.id.dengge_dengtai_textView)).getText().toString();
	}

	@Test
	public void promptAfterAMinuteRateOpensTheMarketAndComingBackSoonerShowsTheFailure() throws Exception {
		start();
		// At 59 seconds the minute has not passed and one more second crosses it, which pins the
		// threshold at exactly sixty.
		idleFor(59);
		assertNull(prompt());
		idleFor(1);
		assertEquals(main.getString(R.string.haopin_content), text(prompt()));
		assertEquals(View.VISIBLE, prompt().findViewById(R.id.haoping_dialog_haoping_btn).getVisibility());

		// Coming back at once counts as a stay that is too short: the dialog switches to the
		// failure text and hides the rate button.
		rateAndComeBackAfter(0);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
		assertEquals(main.getString(R.string.haopin_success_fail), text(prompt()));
		assertEquals(View.GONE, prompt().findViewById(R.id.haoping_dialog_haoping_btn).getVisibility());
		prompt().dismiss();
		// a failed try starts the minute again
		idleFor(60);
		assertEquals(main.getString(R.string.haopin_content), text(prompt()));
	}

	@Test
	public void comingBackAfterThirtySecondsThanksAndGrantsOneFreePeriod() throws Exception {
		// Written before launch so that the entry made later uses lamp position 3.
		RuntimeEnvironment.getApplication().getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE)
				.edit().putInt("dengposition", 3).commit();
		start();
		idleFor(60);
		// Thirty seconds away counts as a real rating, so the thanks text appears.
		rateAndComeBackAfter(30);
		assertEquals(main.getString(R.string.haopin_success_content), text(prompt()));
		prompt().dismiss();

		// a new entry for the chosen lamp, its price confirmed
		main.findViewById(R.id.add_qifuInfo_imageView_main).performClick();
		idleFor(0);
		Dialog user = ShadowDialog.getLatestDialog();
		((EditText) user.findViewById(R.id.personName_editText_userDialog)).setText("张三");
		((EditText) user.findViewById(R.id.personWish_editText_userDialog)).setText("平安");
		// The birthday button opens a date picker popup, and its confirm is tapped before the user
		// dialog's own confirm.
		user.findViewById(R.id.personBirthday_button_userDialog).performClick();
		idleFor(0);
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.lunar_date_confirm_btn).performClick();
		user.findViewById(R.id.confirm_button_userDialog).performClick();
		idleFor(0);
		// Picks the second price and confirms it; because a free period was granted, the next
		// dialog carries the free-lighting title instead of leading to payment.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_price_two).performClick();
		idleFor(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_queding).performClick();
		idleFor(0);
		Dialog free = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.haopin_dian_deng), ((TextView) free.findViewById(R.id.text_title_pay)).getText().toString());
		free.findViewById(R.id.button_queding).performClick();
		ViewGroup strip = null;
		// Polls up to 100 times at 50 ms, about five seconds, because the strip is rebuilt off the
		// main thread; each round drains the looper so the posted update lands, then reads the
		// strip again.
		for (int i = 0; i < 100 && (strip == null || !"剩余21天".equals(days(strip))); i++) {
			Thread.sleep(50); // the strip is rebuilt from a thread that posts back
			idleFor(0);
			strip = (ViewGroup) ((HorizontalScrollView) main.findViewById(R.id.qifu_dengge_scrollView_main)).getChildAt(0);
		}
		assertEquals("剩余21天", days(strip));
		// The visible fire frame shows that the new lamp is lit.
		assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.dengge_fire_frameLayout).getVisibility());
		// once only: the pay dialog's check now sends the next entry to the ordinary payment
		assertTrue(SharedPreferencesUtils.getIsUsePinlun(main));
	}

	@Test
	public void closingThePromptAsksAgainOnTheSixthLaunch() {
		start();
		idleFor(60);
		prompt().findViewById(R.id.haoping_dialog_close_ibtn).performClick();
		assertNull(prompt());
		// Each pass builds SplashActivity, which counts one launch, then starts the home screen;
		// the prompt must stay away on launches one to five and return on the sixth.
		for (int launch = 1; launch <= 6; launch++) {
			Robolectric.buildActivity(SplashActivity.class).create();
			start();
			if (launch < 6) {
				assertNull(prompt());
			}
		}
		assertEquals(main.getString(R.string.haopin_content), text(prompt()));
	}

	@Test
	public void aMinuteSpentOnAnotherScreenShowsThePromptOnTheReturn() {
		start();
		// While the activity is paused the minute runs out, but the dialog may only appear once it
		// resumes.
		controller.pause();
		idleFor(60);
		assertNull(prompt());
		controller.resume();
		idleFor(0);
		assertEquals(main.getString(R.string.haopin_content), text(prompt()));
	}

	@Test
	public void onlineSwitchOffMeansNoPrompt() {
		// With the online "comment" parameter set to "false", no prompt shows even past the
		// minute.
		MobclickAgent.setOnlineConfigParam("comment", "false");
		start();
		idleFor(61);
		assertNull(prompt());
	}

	@Test
	public void commentHandleJudgesTheRatingTappedInItsDialog() {
		MobclickAgent.setOnlineConfigParam("comment", "false"); // the home screen's own prompt stays off
		start();
		SharedPreferencesUtils.setUseMinute(main, true);
		SharedPreferencesUtils.setIsLongToPinlun(main, true);
		// Calls CommentHandle directly once both stored flags are set: shouldShowDialog shows the
		// rating dialog, and judgePinlun, run right after the tap, finds the stay too short and
		// shows the failure text.
		CommentHandle.shouldShowDialog(main);
		prompt().findViewById(R.id.haoping_dialog_haoping_btn).performClick();
		CommentHandle.judgePinlun(main, null, new Handler());
		assertEquals(main.getString(R.string.haopin_success_fail), text(prompt()));
	}
}
