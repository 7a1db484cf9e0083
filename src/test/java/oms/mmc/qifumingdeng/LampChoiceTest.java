/*
 * Robolectric tests of choosing a lamp. The main test seeds the preferences with home on lamp 5
 * and adds a bought entry for lamp 1, then opens DengFoActivity from the home button. It swipes
 * one page and reads the indicator's dots from a rendering to find the current page. It checks the
 * lamp's title, lit text and info dialog, lights the lamp, and delivers the returned intent to the
 * running MainActivity. The second test shows that a lamp chosen this way is judged by its own
 * overdue flag. Two helpers, dots and activeDot, turn the drawn indicator into a page index.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UsersProvider;
import oms.mmc.viewpaper.model.GuideConfig;
import oms.mmc.widget.viewflow.CircleFlowIndicator;
import oms.mmc.widget.viewflow.ViewFlow;

/** Choosing a lamp in DengFoActivity and coming back to the home screen with it. */
@RunWith(RobolectricTestRunner.class)
public class LampChoiceTest {

	/**
	 * The swipe runs right to left across the vertical middle, from 90% to 10% of the width, in
	 * 150 ms. All four events share down time t. On a 720 px view the x values are 648, 360 and
	 * 72.
	 */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float right = view.getWidth() * 0.9f, left = view.getWidth() * 0.1f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (right + left) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, left, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, left, y, 0));
	}

	/** The indicator's dots as drawn, left to right: each one's colour at its middle, or 0 for one that is cut off. */
	private static List<Integer> dots(View indicator) {
		// The indicator is rendered into a bitmap and its middle row is scanned for runs of
		// non-transparent pixels. Each run's colour is sampled at its midpoint; for example, a run
		// from 10 up to 20 is sampled at x = 15. A run that touches either edge counts as cut off
		// and is recorded as 0.
		Bitmap b = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(b));
		List<Integer> dots = new ArrayList<Integer>();
		int y = b.getHeight() / 2;
		// The loop runs one step past the last pixel (x == width, treated as off), so a run that
		// reaches the right edge is still closed and recorded.
		for (int x = 0, start = -1; x <= b.getWidth(); x++) {
			boolean on = x < b.getWidth() && Color.alpha(b.getPixel(x, y)) > 0;
			if (on && start < 0) {
				start = x;
			} else if (!on && start >= 0) {
				dots.add(start == 0 || x == b.getWidth() ? 0 : b.getPixel((start + x) / 2, y));
				start = -1;
			}
		}
		return dots;
	}

	/** The index of the one dot in another colour (the current page). */
	private static int activeDot(List<Integer> dots) {
		assertEquals("12 whole dots", 12, dots.size());
		assertFalse("12 whole dots", dots.contains(0));
		for (int i = 0; i < dots.size(); i++) {
			// A dot whose colour occurs only once is the current page. If every colour repeats, -1
			// is returned, which fails the caller's page check.
			if (dots.indexOf(dots.get(i)) == dots.lastIndexOf(dots.get(i))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // a 720 px wide screen
	public void choosingALampPagesShowsItsTextAndBringsHomeBackWithIt() {
		Context context = RuntimeEnvironment.getApplication();
		GuideConfig.setNotFirst(context);
		String[] titles = context.getResources().getStringArray(R.array.qifumingdeng_content_miao_title);
		SharedPreferences shar = context.getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE);
		// home is on lamp 5 (its title saved); lamp 1 has a bought entry
		shar.edit().putInt("dengposition", 5).putString("deng_name5", titles[5]).commit();
		PersonMap bought = PersonMap.newInstance("Lin", 1, 0, 0, "QiFuMingDeng");
		bought.putInt("FoxiangPosition", 1);
		// A bought entry on lamp 1 is what makes page 1 show the "already offered" text while page
		// 0 shows the "not offered" text.
		bought.putBoolean("PersonIsBuy", true);
		UsersProvider.addPerson(context, bought);

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(R.id.button_gongdeng).performClick();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(DengFoActivity.class.getName(), open.getComponent().getClassName());
		DengFoActivity deng = Robolectric.buildActivity(DengFoActivity.class, open).setup().get();
		// Running the main looper's pending work lets the pager and indicator settle before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		ViewFlow flow = (ViewFlow) deng.findViewById(R.id.view_flow);
		CircleFlowIndicator indicator = (CircleFlowIndicator) deng.findViewById(R.id.flow_indicator);
		TextView name = (TextView) deng.findViewById(R.id.txtDengFo);
		TextView lit = (TextView) deng.findViewById(R.id.text_tishi);
		// DengFoActivity opens on page 0, not on home's lamp 5.
		assertEquals(0, activeDot(dots(indicator)));
		assertTrue("title placeholder shows", deng.findViewById(oms.mmc.R.id.oms_mmc_top_title_text).getWidth() > 0);
		assertEquals(context.getString(R.string.qifumingdeng_weigongfeng), lit.getText().toString());

		swipeLeft(flow);
		assertEquals(1, activeDot(dots(indicator)));
		assertEquals(titles[1], name.getText().toString());
		assertEquals(context.getString(R.string.qifumingdeng_yigongfeng), lit.getText().toString());

		// Tapping the current page's view opens the info dialog for that lamp, here
		// foxiang_info[1].
		flow.getChildAt(1).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(context.getResources().getStringArray(R.array.qifumingdeng_foxiang_info)[1],
				((TextView) info.findViewById(R.id.text)).getText().toString());
		info.dismiss();

		// the first tap closes the guide overlay, the second lights the lamp
		View light = deng.findViewById(R.id.button_qifufo_diandeng);
		light.performClick();
		assertEquals(View.GONE, deng.findViewById(R.id.img_yindao).getVisibility());
		assertEquals(null, shadowOf(deng).getNextStartedActivity());
		light.performClick();
		Intent back = shadowOf(deng).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The chosen page index travels back to MainActivity in the click_deng extra.
		assertEquals(1, back.getIntExtra("click_deng", -1));
		assertEquals(true, deng.isFinishing());

		// MainActivity is singleTask: the intent reaches the running one (onNewIntentData)
		home.newIntent(back);
		// Receiving the intent saves lamp 1 as the position along with its title, sets the Buddha
		// image from minagesids[1], and shows the glow.
		assertEquals(1, shar.getInt("dengposition", -1));
		assertEquals(titles[1], shar.getString("deng_name1", null));
		assertEquals((int) DengFoActivity.minagesids[1],
				shadowOf(home.get().findViewById(R.id.img_foxiang).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.imgGuang).getVisibility());
	}

	@Test
	public void aLampChosenWhileHomeRunsUsesItsOwnOverdueFlag() {
		Context context = RuntimeEnvironment.getApplication();
		GuideConfig.setNotFirst(context);
		// home opens on lamp 5; lamp 1 was paid for and has run out
		context.getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE).edit().putInt("dengposition", 5)
				.putInt("pay_dengposition1", 1).putBoolean("overdue1", true).commit();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.newIntent(new Intent(context, MainActivity.class).putExtra("click_deng", 1));
		assertEquals("no wallpaper button for an overdue lamp", View.GONE,
				home.get().findViewById(R.id.img_button_set).getVisibility());
	}
}
