/*
 * Checks the online readings box opened from the home screen: the red dot on its button, browser
 * links for the reading cells, and the first cell's choice between a market page and an installed
 * launcher. openBox builds the home screen, drops the guide intent, taps the button and returns
 * the showing BaiBaoXiangDialog. tapCell clicks one grid cell and expects the box to close.
 * dotResource reports which drawable the button's background was loaded from.
 */
package oms.mmc.qifumingdeng.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.MainActivity;

/** The online readings box from the home screen's imgbtn_zaixian_cesuan. */
@RunWith(RobolectricTestRunner.class)
public class BaiBaoXiangDialogTest {

	private MainActivity main;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog openBox() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity(); // the first-run guide
		main.findViewById(R.id.imgbtn_zaixian_cesuan).performClick();
		idle();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box instanceof BaiBaoXiangDialog && box.isShowing());
		return box;
	}

	private static void tapCell(Dialog box, int position) {
		GridView grid = (GridView) box.findViewById(R.id.zaixian_cesuan_grid_view);
		// The grid must hold exactly nine cells; any other count fails here before a tap is made.
		assertEquals(9, grid.getAdapter().getCount());
		// The adapter's view for that position is passed, with position and id both set to the
		// index.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
		assertFalse(box.isShowing());
	}

	private int dotResource() {
		ImageButton button = (ImageButton) main.findViewById(R.id.imgbtn_zaixian_cesuan);
		// getCreatedFromResId tells which resource the background came from, which separates the
		// dotted icon from the plain one.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tapRecordsTodaysClickSoTheRedDotGoes() {
		// A fresh home screen shows the dotted icon until the box has been opened today.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.qifu_zaixiancesuan_dot, dotResource());
		Dialog box = openBox();
		// Cancelling is enough: closing the box without a choice already swaps in the plain icon.
		box.findViewById(R.id.img_btn_cancel).performClick();
		idle();
		assertFalse(box.isShowing());
		assertEquals(R.drawable.qifu_zaixiancesuan, dotResource());
		// and it stays gone on the next start today
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.qifu_zaixiancesuan, dotResource());
	}

	@Test
	public void readingCellsOpenTheBrowserOnTheirAddress() {
		String[] urls = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.qifu_zaixian_dizhi);
		tapCell(openBox(), 3);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// Cell 3 opens WebBrowserActivity on entry 3 of the address array.
		assertEquals(Uri.parse(urls[3]), browser.getData());
	}

	@Test
	public void firstCellOpensTheLingJiMarketPageElseTheInstalledApp() {
		tapCell(openBox(), 0);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// With no launcher for that package, the first cell opens its market page.
		assertEquals("market://details?id=oms.mmc.fortunetelling", market.getDataString());

		Context app = RuntimeEnvironment.getApplication();
		ComponentName lingji = new ComponentName("oms.mmc.fortunetelling", "oms.mmc.fortunetelling.Launcher");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Registering a launcher activity for the package makes it resolvable, so the same cell
		// now starts it directly.
		pm.addActivityIfNotPresent(lingji);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(lingji, launcher);
		tapCell(openBox(), 0);
		assertEquals(lingji, shadowOf(main).getNextStartedActivity().getComponent());
	}
}
