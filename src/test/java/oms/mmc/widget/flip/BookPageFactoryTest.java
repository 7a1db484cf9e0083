/*
 * Writes a 60-line book to a temporary file and opens it in a BookPageFactory built on a 300 by
 * 200 TextView. It then walks the book with nextPage, checking the page number and the last-page
 * flag on each page. It also checks that the texts of all pages, joined in order, give back the
 * file's text exactly.
 */
package oms.mmc.widget.flip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The paging rules BookReaderActivity's adapter leans on: pages from 1, no page before the first or after the last. */
@RunWith(RobolectricTestRunner.class)
public class BookPageFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pagesCoverTheBookOnceAndStopAtBothEnds() throws Exception {
		StringBuilder book = new StringBuilder();
		for (int i = 1; i <= 60; i++) {
			book.append("line ").append(i).append('\n');
		}
		File file = folder.newFile("01.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(book.toString().getBytes("UTF-8"));
		out.close();

		Context context = RuntimeEnvironment.getApplication();
		TextView view = new TextView(context);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		// The view is measured and laid out first, so it already has its 300 by 200 size when it
		// is handed to the factory's constructor.
		view.layout(0, 0, 300, 200);
		BookPageFactory factory = new BookPageFactory(context, view);
		factory.openbook(file.getAbsolutePath());

		assertEquals(1, factory.getCurrentPage());
		assertTrue(factory.isFirstPage());
		factory.prePage();
		assertEquals(1, factory.getCurrentPage());
		int pages = factory.getMaxPageSize();
		// Sixty lines must not fit on one page, so the loop below has to cross at least one page
		// break.
		assertTrue(pages > 1);

		StringBuilder read = new StringBuilder();
		TextView shown = new TextView(context);
		for (int p = 1; p <= pages; p++) {
			assertEquals(p, factory.getCurrentPage());
			assertEquals(p == pages, factory.isLastPage());
			factory.setText(shown);
			assertFalse(shown.getText().toString().isEmpty());
			// Page texts are appended in reading order, so a line lost or repeated at a page break
			// makes the comparison after the loop fail.
			read.append(shown.getText());
			factory.nextPage();
		}
		// The last nextPage in the loop runs on the final page and must leave the page number
		// there rather than moving past the end.
		assertEquals(pages, factory.getCurrentPage());
		assertEquals(book.toString(), read.toString());
		factory.prePage();
		assertEquals(pages - 1, factory.getCurrentPage());
	}
}
