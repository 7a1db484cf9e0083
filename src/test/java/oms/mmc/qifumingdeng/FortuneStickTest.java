/*
 * Robolectric tests that drive the fortune-stick flow from the home screen. The main test opens
 * LingQianActivity from MainActivity's button. It then alternates accelerometer readings with
 * frames that it draws itself, until the landed text shows. Next it taps a 4-pixel grid until the
 * activity finishes, and checks that the started QianWenActivity shows a stick number and the text
 * at that number in the string array. Throughout, the shadow sensor manager's listener list is the
 * signal that the shaking stage is still running. Two smaller tests check that a bare
 * MySurfaceView takes an early touch, and that a Sprite and its clone keep separate size, angle
 * and frame state.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.util.Painter;
import oms.mmc.qifumingdeng.util.Sprite;
import oms.mmc.qifumingdeng.view.MySurfaceView;
import oms.mmc.viewpaper.model.GuideConfig;

/** Shaking the cylinder in LingQianActivity until a stick flies out, then reading it. */
@RunWith(RobolectricTestRunner.class)
public class FortuneStickTest {

	@Test
	public void shakingThrowsAStickWithTheSoundAndTappingItShowsTheStick() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With the guide marked as seen, the next started activity after the click is
		// LingQianActivity rather than the first-run guide.
		GuideConfig.setNotFirst(context);
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_lingqian).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LingQianActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric does not launch started activities, so the test builds LingQianActivity
		// itself from the captured intent.
		ActivityController<LingQianActivity> controller = Robolectric.buildActivity(LingQianActivity.class, open).setup();
		LingQianActivity lingqian = controller.get();
		MySurfaceView surface = (MySurfaceView) lingqian.findViewById(R.id.lingqian_surfaceView);
		TextView landed = (TextView) lingqian.findViewById(R.id.lingqian_landed_textView);
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// the loop starts once the surface exists (onStart gave 2, the surface gives 1)
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			// The fake holder never creates a surface, so each registered callback is told by hand
			// that the surface exists.
			callback.surfaceCreated(surface.getHolder());
		}
		assertEquals(4, surface.getKeyForDraw());

		// Robolectric's holder hands the loop no canvas, so the test draws the frames; shake between frames
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// The 5000-frame bound keeps a broken shake from hanging the test; the loop stops on the
		// first frame after the landed text becomes visible.
		for (int frame = 0; frame < 5000 && landed.getVisibility() != View.VISIBLE; frame++) {
			if (!shadowOf(sensors).getListeners().isEmpty()) {
				// The x value swings between +18 and -18, so consecutive readings differ by 36,
				// with gravity of 9.8 on z. The frame number is used as the timestamp, so each
				// event is newer than the last.
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(accelerometer).setValues(new float[] { frame % 2 == 0 ? 18 : -18, 0, 9.8f })
						.setTimestamp(frame).build());
			}
			// onDraw is called directly because no canvas comes from the holder; each call
			// advances the scene by one frame.
			surface.onDraw(canvas);
		}
		assertEquals(View.VISIBLE, landed.getVisibility());
		assertTrue("the stick let go of the accelerometer", shadowOf(sensors).getListeners().isEmpty());
		// The sound pool is read through the private fields mQianView, soundPlayer and soundPool,
		// so renaming any of them breaks this check.
		SoundPool pool = ReflectionHelpers.getField(
				ReflectionHelpers.getField(ReflectionHelpers.getField(lingqian, "mQianView"), "soundPlayer"), "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.qifumingdeng_yaoqian));

		// tap over the screen until the landed stick is hit
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN events are sent, all stamped with time t. Both loops stop as soon as a
		// tap makes the activity finish, so the grid is scanned only until the stick is hit.
		for (int y = 0; y < surface.getHeight() && !lingqian.isFinishing(); y += 4) {
			for (int x = 0; x < surface.getWidth() && !lingqian.isFinishing(); x += 4) {
				surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			}
		}
		assertTrue(lingqian.isFinishing());
		// pausing stops the loop: -1, then 1 (only the surface flag left) once the thread has ended
		controller.pause();
		// The loop polls at most 40 times 50 ms, about two seconds, for the draw thread to end
		// after pausing.
		for (int i = 0; i < 40 && surface.getKeyForDraw() != 1; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, surface.getKeyForDraw());

		// The hit stick starts QianWenActivity, which the test then builds from that intent.
		Intent stick = shadowOf(lingqian).getNextStartedActivity();
		assertEquals(QianWenActivity.class.getName(), stick.getComponent().getClassName());
		QianWenActivity qianwen = Robolectric.buildActivity(QianWenActivity.class, stick).setup().get();
		String number = ((TextView) qianwen.findViewById(R.id.qianwen_number_textView)).getText().toString();
		String text = ((TextView) qianwen.findViewById(R.id.qianwen_content_textView)).getText().toString();
		String[] texts = context.getResources().getStringArray(R.array.qifumingdeng_qian_texts);
		// The stick number is read back from the label's digits; for example, a label whose only
		// digits are 12 gives n = 12.
		int n = Integer.parseInt(number.replaceAll("\\D", ""));
		// Formatting n back into the label proves that the label held no other digits, so n came
		// from the number alone.
		assertEquals(context.getString(R.string.qifumingdeng_qianwen_number, n), number);
		// Stick numbers are 1-based: number 12 maps to texts[11].
		assertEquals(texts[n - 1], text);
		assertFalse(text.isEmpty());
	}

	@Test
	public void aTouchBeforeTheSceneIsSetIsIgnored() {
		long t = SystemClock.uptimeMillis();
		// The view is built with no activity and no scene, and its first touch must still be
		// consumed (true) without throwing.
		assertTrue(new MySurfaceView(RuntimeEnvironment.getApplication())
				.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}

	@Test
	public void spriteSizeAngleAndCloneFollowItsOwnMatrixAndFrames() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap[] frames = { Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888) };
		Sprite sprite = new Sprite(frames, 0, 0, context, false);
		sprite.setSize(20, 40, null);
		// A second call with the same size must leave the width at 20, not scale it again.
		sprite.setSize(20, 40, null);
		assertEquals(20, sprite.getWidth(), 0);
		Matrix turned = new Matrix();
		turned.setRotate(30);
		// With a rotation of 30 and then a doubling scale, the angle read back must still be 30,
		// so the scale must not affect it.
		turned.postScale(2, 2);
		sprite.setMatrix(turned);
		assertEquals(30, sprite.getAngle(), 0.01);

		// drawing a clone steps the clone's frames, not the original's
		Painter.setDefaultCanvas(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		Sprite copy = sprite.clone();
		// With two frames, three draws of the clone leave it on frames[1], while the original,
		// never drawn, stays on frames[0].
		for (int tick = 0; tick < 3; tick++) {
			copy.onDraw();
		}
		assertSame(frames[1], copy.getSBitmap());
		assertSame(frames[0], sprite.getSBitmap());
	}
}
