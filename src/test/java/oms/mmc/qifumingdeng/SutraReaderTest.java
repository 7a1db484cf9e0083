/*
 * Checks the book-reading path from end to end. A tap on the home screen's read button opens
 * BookDialog, and a tap on a book cell starts BookReaderActivity with that book's index. Once the
 * reader's progress bar is gone, its page must match the start of the book's asset file. A
 * synthetic leftward drag must then show the text that follows. A second test checks that
 * BookGridAdapter makes hidden cells visible again when a row view is reused.
 */
package oms.mmc.qifumingdeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.adapter.BookGridAdapter;
import oms.mmc.qifumingdeng.dialog.BookDialog;
import oms.mmc.viewpaper.model.GuideConfig;

/** BookDialog opens the reader on the chosen book; a swipe turns to its next page. */
@RunWith(RobolectricTestRunner.class)
public class SutraReaderTest {

	/**
	 * Reads a whole asset as UTF-8 in 4096-byte chunks, so page text can be compared with the book
	 * file.
	 */
	private static String asset(Context context, String path) throws Exception {
		InputStream in = context.getAssets().open(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void bookDialogOpensTheChosenBookAndASwipeTurnsThePage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Here GuideConfig is marked as not first, where the other tests drop the guide intent
		// after launch.
		GuideConfig.setNotFirst(context);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_readfojing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BookDialog);

		// the fifth book: second row, middle cell
		ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.gv_book);
		// Rows hold three books each, so row 1's middle cell, text2, is book index 4; its name
		// must equal entry 4 of the book-name array.
		TextView book = (TextView) grid.getChildAt(1).findViewById(R.id.text2);
		assertEquals(context.getResources().getStringArray(R.array.qifumingdeng_booknames)[4], book.getText().toString());
		book.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BookReaderActivity.class.getName(), open.getComponent().getClassName());
		// The extra holds the zero-based index, so the fifth book arrives as 4.
		assertEquals(4, open.getIntExtra("bookPosition", -1));

		BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, open).setup().get();
		View progress = reader.findViewById(R.id.book_progress_bar);
		// Loading happens off the main thread, so this waits up to 50 rounds of 100 ms, about five
		// seconds, draining the looper each time, until the progress bar is gone.
		for (int i = 0; i < 50 && progress.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(View.GONE, progress.getVisibility());
		View flip = reader.findViewById(R.id.flipview_controller);
		TextView page = (TextView) flip.findViewById(R.id.book_page_text);
		// The folder comes from the language integer resource, and index 4 maps to 05.txt, so the
		// file numbers are one-based.
		String text = asset(context, "books/" + context.getResources().getInteger(R.integer.oms_mmc_push_language) + "/05.txt");
		String first = page.getText().toString();
		assertFalse(first.isEmpty());
		assertTrue(first + " is not the opening of book 5", text.startsWith(first));
		// A first page shorter than the trimmed book proves there is a next page to turn to.
		assertTrue("the book fills more than one page", first.length() < text.trim().length());

		long t = SystemClock.uptimeMillis();
		// The drag runs at mid-height from 90% to 10% of the width, a leftward swipe over three
		// events 50 ms apart.
		float y = flip.getHeight() / 2f, right = flip.getWidth() * 0.9f, left = flip.getWidth() * 0.1f;
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (left + right) / 2, y, 0));
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, left, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		String second = ((TextView) flip.findViewById(R.id.book_page_text)).getText().toString();
		assertFalse(second.isEmpty());
		assertTrue(second + " does not follow the first page",
				text.substring(first.length()).replaceFirst("^[\r\n]+", "").startsWith(second));
	}

	@Test
	public void aRowViewFromAShortRowShowsAllThreeBooksOfAFullRow() {
		BookGridAdapter adapter = new BookGridAdapter(RuntimeEnvironment.getApplication(),
				new String[] { "1", "2", "3", "4", "5", "6", "7" });
		// Seven books at three per row make three rows, and row 2 holds only the seventh book, so
		// its second and third cells are hidden.
		View row = adapter.getView(2, null, null); // the last row holds one book
		assertEquals(View.GONE, row.findViewById(R.id.fram2).getVisibility());
		// Reusing that row view for a full row must make the hidden cells visible again.
		adapter.getView(0, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.fram2).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.fram3).getVisibility());
	}
}
