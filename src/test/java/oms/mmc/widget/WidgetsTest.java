/*
 * Builds the library's widgets in Robolectric activities and drives them as a user would: drawing
 * them into bitmaps, dispatching touches and clicks, and running the main looper so posted work
 * finishes. NewButton, GuideShowDialog and GuideShowFragmentDialog remember shown state per key
 * across instances. The promo test serves its update file and image through FileHost, which is
 * stopped after each test.
 */
package oms.mmc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oms.mmc.R;
import oms.mmc.encryption.MD5;
import oms.mmc.util.MMCConstants;
import oms.mmc.util.MMCUtil;
import oms.mmc.widget.graphics.SimpleAnimView;
import oms.mmc.widget.graphics.anim.BitmapDraw;
import oms.mmc.widget.graphics.anim.DrawGuide;
import oms.mmc.widget.graphics.anim.DrawManager;

import stubserver.FileHost;

/**
 * The library's widget views and dialogs as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Each call builds a new, fully set-up activity.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Exact measure specs give the view exactly w × h before layout, so its children and drawables
	 * get fixed sizes without a window.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * The down time and the event time are the same, so each event stands alone; the event is
	 * recycled once it has been dispatched.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Draws the view into a bitmap of its own size, which runs its drawing code.
	 */
	private static void draw(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void newButtonBadgeShowsUntilFirstPressAndIsRemembered() {
		Activity a = activity();
		final List<Rect> drawn = new ArrayList<Rect>();
		// The drawable records its bounds instead of painting, so each recorded Rect stands for
		// one drawing of the badge.
		ShapeDrawable badge = new ShapeDrawable() {
			@Override
			public void draw(Canvas canvas) {
				drawn.add(new Rect(getBounds()));
			}
		};
		badge.setIntrinsicWidth(10);
		badge.setIntrinsicHeight(10);
		NewButton button = new NewButton(a);
		button.setNewDrawable(badge);
		layout(button, 200, 100);
		draw(button);
		assertTrue(drawn.isEmpty()); // no key: no badge

		button.setNewKey("menu_new");
		draw(button);
		// With a 10 × 10 badge on a 200 × 100 button, top right is x 190 to 200 and y 0 to 10;
		// bottom left, below, is x 0 to 10 and y 90 to 100.
		assertEquals(new Rect(190, 0, 200, 10), drawn.get(0)); // top right by default
		button.setNewGravity(Gravity.BOTTOM | Gravity.LEFT);
		draw(button);
		assertEquals(new Rect(0, 90, 10, 100), drawn.get(1));

		// Neither the pressed draw nor the draw after release adds a Rect, so pressing clears the
		// badge for good.
		button.setPressed(true);
		draw(button);
		button.setPressed(false);
		draw(button);
		assertEquals(2, drawn.size());
		// A new button with the same key draws no badge, so the pressed state was saved for the
		// key rather than held by the first button.
		NewButton again = new NewButton(a);
		again.setNewKey("menu_new");
		again.setNewDrawable(badge);
		layout(again, 200, 100);
		draw(again);
		assertEquals(2, drawn.size()); // remembered for the key
	}

	@Test
	public void multiPayDialogHandsCheckedUnboughtItemsToItsListener() {
		final List<MultiPayDialog.MultiPayData> confirmed = new ArrayList<MultiPayDialog.MultiPayData>();
		MultiPayDialog dialog = new MultiPayDialog(activity(), new MultiPayDialog.OnPayConfirmListener() {
			@Override
			public void onConfirm(List<MultiPayDialog.MultiPayData> list) {
				confirmed.addAll(list);
			}
		});
		// year costs 3 with a discount price of 2, month costs 5, and the third item is already
		// bought; the total of 8 below is 3 + 5.
		MultiPayDialog.MultiPayData year = new MultiPayDialog.MultiPayData("year", 3f, 2f, false, "y");
		MultiPayDialog.MultiPayData month = new MultiPayDialog.MultiPayData("month", 5f, false, "m");
		MultiPayDialog.MultiPayData bought = new MultiPayDialog.MultiPayData("day", 1f, true, "d");
		month.setDisMoney(true); // with no discount price given, its price counts
		dialog.setPayAllMoney(6f);
		dialog.setDatas(Arrays.asList(year, month, bought));
		dialog.show();
		idle();
		Button pay = (Button) dialog.findViewById(R.id.mmwidget_multi_pay_button);
		// the bought item is left out of the total and keeps the whole-set price (6) off
		assertEquals(String.format(dialog.getContext().getString(R.string.oms_mmc_pay_dialog_confirm), 8f),
				pay.getText().toString());

		ListView list = (ListView) dialog.findViewById(R.id.mmwidget_multi_pay_list);
		// The ListView creates its rows only when laid out, so it is given a size before its
		// children are read.
		layout(list, 480, 600);
		CheckBox yearBox = (CheckBox) list.getChildAt(0).findViewById(R.id.mmwidget_multi_pay_checkbox);
		// Unchecking year removes its 3 and leaves month's 5. The bought row's checkbox is
		// disabled, so that row cannot be picked.
		yearBox.performClick();
		assertFalse(year.isCheck());
		assertEquals(String.format(dialog.getContext().getString(R.string.oms_mmc_pay_dialog_confirm), 5f),
				pay.getText().toString());
		assertFalse(list.getChildAt(2).findViewById(R.id.mmwidget_multi_pay_checkbox).isEnabled());

		// Only the checked, unbought item reaches the listener, and paying dismisses the dialog.
		pay.performClick();
		assertEquals(Arrays.asList(month), confirmed);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void guideIsShownOncePerKey() {
		Activity a = activity();
		GuideShowDialog guide = new GuideShowDialog(a);
		assertFalse(guide.isShowGuide("menu"));
		guide.showGuide("menu", R.drawable.oms_mmc_pay_lock, Gravity.CENTER);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// A touch down alone leaves the guide open; the up closes it and marks the key, which a
		// new GuideShowDialog then sees.
		touch(content, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(dialog.isShowing());
		touch(content, MotionEvent.ACTION_UP, 5, 5);
		assertFalse(dialog.isShowing());
		assertTrue(new GuideShowDialog(a).isShowGuide("menu"));

		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity fa = controller.get();
		GuideShowFragmentDialog fguide = new GuideShowFragmentDialog(fa, fa.getSupportFragmentManager());
		assertFalse(fguide.isShowGuide("lamp"));
		fguide.showGuide("lamp", R.drawable.oms_mmc_pay_lock, Gravity.CENTER);
		// Fragment transactions commit asynchronously, so pending ones are run before the dialog
		// is looked up and again after it is touched away.
		fa.getSupportFragmentManager().executePendingTransactions();
		Dialog fdialog = ShadowDialog.getLatestDialog();
		assertTrue(fdialog.isShowing());
		// the support library wraps the guide's own view in a frame
		View frame = ((ViewGroup) fdialog.findViewById(android.R.id.content)).getChildAt(0);
		touch(((ViewGroup) frame).getChildAt(0), MotionEvent.ACTION_UP, 5, 5);
		fa.getSupportFragmentManager().executePendingTransactions();
		assertFalse(fdialog.isShowing());
		assertTrue(fguide.isShowGuide("lamp"));

		// the activity made again (the device turned) while the guide shows: it closes, unmarked
		fguide.showGuide("turn", R.drawable.oms_mmc_pay_lock, Gravity.CENTER);
		fa.getSupportFragmentManager().executePendingTransactions();
		// recreate destroys the activity and builds a new one. The guide fragment under the tag
		// "guide_dialog" is not restored, and the key stays unmarked.
		controller.recreate();
		idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("guide_dialog"));
		assertFalse(fguide.isShowGuide("turn"));
	}

	@Test
	public void bottomBarItemsGoIntoTheBarShownAndAreFoundByIndex() {
		Activity a = activity();
		MMCBottomBarView bar = new MMCBottomBarView(a);
		// getInflaterBottomBarItem makes a new unattached Button on each call, and items are
		// indexed in the order they were added to the current layout.
		Button first = bar.getInflaterBottomBarItem(), second = bar.getInflaterBottomBarItem();
		bar.addBottomBarItem(first);
		bar.addBottomBarItem(second);
		assertSame(second, bar.getBottomBarItem(1));
		// the caller's own bar layout, from a resource or a view, takes the items added after it
		bar.setBottomLayout(R.layout.oms_mmc_bottom_bar_view);
		bar.addBottomBarItem(first = bar.getInflaterBottomBarItem());
		assertSame(bar, bar.getBottomBarLayout().getParent());
		assertSame(first, bar.getBottomBarItem(0));
		LinearLayout own = new LinearLayout(a);
		bar.setBottomLayout(own);
		bar.addBottomBarItem(first = bar.getInflaterBottomBarItem());
		assertSame(own, bar.getBottomBarLayout());
		assertSame(first, bar.getBottomBarItem(0));
	}

	@Test
	public void networkDialogTakesADeviceWithoutACellularRadioBackFromTheSettings() {
		Activity a = activity();
		// A null mobile network info makes the device appear to have no cellular radio.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		NetWordDialog dialog = new NetWordDialog(a, R.style.OMSMMCDialog);
		dialog.show();
		// With no cellular radio, the data toggle opens the general settings screen, and focus
		// coming back afterwards must leave the dialog open.
		dialog.findViewById(R.id.oms_mmc_toggle_gprs).performClick();
		assertEquals("android.settings.SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		dialog.onWindowFocusChanged(true);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void simpleAnimViewDrawsFramesAsItsGuidesMoveTheElements() throws Exception {
		Activity a = activity();
		SimpleAnimView view = new SimpleAnimView(a);
		final DrawManager manager = view.getDrawManager();
		final List<Float> drawnAt = new ArrayList<Float>();
		// The element notes its horizontal translation each time it is drawn, so the last note
		// shows where the guide moved it.
		final BitmapDraw element = new BitmapDraw(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) {
			@Override
			protected void draw(Canvas canvas) {
				float[] v = new float[9];
				getMatrix().getValues(v);
				drawnAt.add(v[Matrix.MTRANS_X]);
				super.draw(canvas);
			}
		};
		manager.addDraw(element);
		final int[] steps = new int[2];
		// onCreate sets a 10 ms delay between frames, onGuide moves the element 20 px per call for
		// five calls (100 px in all), and onDrawFinish counts the frames.
		manager.addDrawGuide(new DrawGuide() {
			@Override
			protected void onCreate() {
				getDrawManager().setDrawDelay(10);
			}

			@Override
			protected void onGuide() {
				if (steps[0] < 5) {
					steps[0]++;
					element.getMatrix().postTranslate(20, 0);
				}
			}

			@Override
			protected void onDrawFinish() {
				steps[1]++;
			}
		});
		// nothing runs until the view has a size
		idle();
		// Without a size, the manager is not created even after the looper runs.
		assertFalse(manager.isCreated());
		a.setContentView(view, new ViewGroup.LayoutParams(200, 200));
		// Each pass moves the looper clock on 10 ms and also waits 2 ms of real time; the loop
		// runs up to 400 passes, until six frames have finished.
		for (int i = 0; i < 400 && steps[1] < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(2);
		}
		assertTrue(manager.isCreated());
		assertEquals(5, steps[0]);
		assertTrue(steps[1] >= 6); // frames go on after the guide stops moving
		draw(view);
		// Five steps of 20 px leave the last drawn translation at 100.
		assertEquals(Float.valueOf(100f), drawnAt.get(drawnAt.size() - 1));
		// losing focus stops the frames
		view.onWindowFocusChanged(false);
		// After focus is lost, the first run of ticks lets any frame in flight finish, and the
		// second run must add none.
		tick(20);
		int frames = steps[1];
		tick(20);
		assertEquals(frames, steps[1]);
		assertFalse(manager.hasDrawing());
		// a zero delay starts the frames again, with no wait between them
		manager.setDrawDelay(0);
		tick(20);
		// With no delay, twenty ticks give more than one further frame.
		assertTrue(steps[1] > frames + 1);
		// Focus is dropped again so the frames stop before the test ends.
		view.onWindowFocusChanged(false);
		tick(5);
	}

	private static void tick(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(2);
		}
	}

	/**
	 * Items are placed through AbsoluteLayout x and y, so the centre is found from those params
	 * plus half the item's height in each direction.
	 */
	private static int[] centre(View item) {
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) item.getLayoutParams();
		return new int[] {p.x + item.getHeight() / 2, p.y + item.getHeight() / 2};
	}

	@Test
	public void rotationLayoutPlacesItemsOnACircleAndSnapsADragToTheNearestItem() {
		Activity a = activity();
		RotationLayout plate = new RotationLayout(a);
		a.setContentView(plate, new ViewGroup.LayoutParams(400, 400));
		plate.setMainImageResource(R.drawable.oms_mmc_pay_lock);
		plate.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
				new String[] {"乾", "坤", "震", "巽"}));
		layout(plate, 400, 400);
		// Running the pre-draw listeners places the items around the circle once the plate has its
		// 400 × 400 size.
		plate.getViewTreeObserver().dispatchOnPreDraw();
		ViewGroup items = (ViewGroup) plate.findViewById(R.id.diagrams_layout);
		// Items sit on a circle of radius r around the centre (200, 200), where r is half the
		// plate less one item height.
		int r = 200 - items.getChildAt(0).getHeight();
		// item 0 at the top, item 1 a quarter turn on
		int[] top = centre(items.getChildAt(0));
		int[] side = centre(items.getChildAt(1));
		assertEquals(200, top[0], 1);
		assertEquals(200 - r, top[1], 1);
		assertEquals(200 + r, side[0], 1);
		assertEquals(200, side[1], 1);

		// drag the plate 70 degrees round its centre: it settles on the nearer item, 90
		View image = plate.findViewById(R.id.luopan_imageview);
		// With centre (200, 200) and radius 100, the down point (200, 100) is at 90° in the form
		// (200 − 100 cos t, 200 − 100 sin t). The move goes to 160°, about (294, 166), a 70° turn.
		touch(image, MotionEvent.ACTION_DOWN, 200, 100);
		double t = Math.toRadians(160);
		touch(image, MotionEvent.ACTION_MOVE, (float) (200 - 100 * Math.cos(t)), (float) (200 - 100 * Math.sin(t)));
		touch(image, MotionEvent.ACTION_UP, (float) (200 - 100 * Math.cos(t)), (float) (200 - 100 * Math.sin(t)));
		idle(); // the snap runs about 300 ms
		// The snap carries item 0 to where item 1 sat, a full quarter turn.
		assertEquals(side[0], centre(items.getChildAt(0))[0], 1);
		assertEquals(side[1], centre(items.getChildAt(0))[1], 1);
		// An empty adapter removes every item.
		plate.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[0]));
		assertEquals(0, items.getChildCount());
	}

	private static void launch(Activity a) {
		// Each call counts one launch toward the promo dialog, and the two-second idle lets its
		// posted work run.
		MMCUtil.goNewLingjiAdShow(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@After
	public void stopPromoServer() {
		// Stops serving the promo host after each test.
		FileHost.stop("plugin.example");
	}

	@Test
	public void promoDialogShowsAfterThreeLaunchesLeadsToTheMarketAndNotAgain() throws Exception {
		Activity a = activity();
		String img = "http://plugin.example/a.png";
		// the promo server's answer and the image it names, fetched from it on the first launch
		FileHost.register("plugin.example");
		FileHost.put("plugin.example", "/suanming/plugin/gmlingji/update.txt", "{\"v\":1,\"type\":1,\"img\":\""
				+ img + "\",\"package\":\"oms.mmc.lingji\",\"vc\":5,\"enable\":true}");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		FileHost.put("plugin.example", "/a.png", png.toByteArray());
		// The image is cached under the work folder's picture folder with the MD5 of its URL as
		// the file name; each launch waits up to five seconds for that file.
		File file = new File(MMCConstants.DEFAULT_SDCARD_WORK_DIR + "/picture/" + MD5.getMD5Str(img));
		for (int i = 0; i < 3; i++) {
			launch(a);
			assertNull(ShadowDialog.getLatestDialog());
			for (int w = 0; w < 100 && !file.exists(); w++) {
				Thread.sleep(50);
				idle();
			}
		}
		// Three launches fetch the update file only once.
		assertEquals(1, FileHost.hits("plugin.example", "/suanming/plugin/gmlingji/update.txt")); // once a day
		// The fourth launch shows the dialog; its button dismisses it and opens the market page
		// for the package named in the update file.
		launch(a);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.findViewById(R.id.btn_goNewlingji).performClick();
		assertFalse(ad.isShowing());
		assertEquals("market://details?id=oms.mmc.lingji", shadowOf(a).getNextStartedActivity().getDataString());
		// A fifth launch shows no new dialog, so the latest dialog is still the same one.
		launch(a);
		assertSame(ad, ShadowDialog.getLatestDialog());
	}
}
