/*
 * Splits a UTF-8 text file into pages that fit a given TextView, using a StaticLayout built with
 * that view's paint, width and line spacing, and shows one page at a time. openbook reads and
 * paginates without the lock, then swaps the text, page starts and page number together under the
 * object's lock; page queries and navigation also lock, so a reader sees either the old book or
 * the new one. Page numbers start at 1, and setText shows the current page in any TextView.
 */
package oms.mmc.widget.flip;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子书分页：把文本文件按给定TextView的大小、字体分成若干页，页码从1开始。
 */
public class BookPageFactory {

	private final Context mContext;
	private final TextView mTextView;
	private String mText = "";
	/**
	 * 每页在全文中的起始位置，最后多放一个全文长度
	 */
	private final List<Integer> mPageStarts = new ArrayList<Integer>();
	private int mCurrentPage = 1;

	public BookPageFactory(Context context, TextView textView) {
		mContext = context;
		mTextView = textView;
	}

	/**
	 * 读入书籍（UTF-8文本）并分页，回到第1页
	 */
	public void openbook(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// The whole file is decoded in memory, and a leading byte order mark is removed.
		String text = new String(out.toByteArray(), "UTF-8");
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		List<Integer> starts = paginate(text);
		// Only the swap is locked, not the slow reading and layout.
		synchronized (this) {
			mText = text;
			mPageStarts.clear();
			mPageStarts.addAll(starts);
			mCurrentPage = 1;
		}
	}

	/**
	 * 按TextView可用的宽高排版，整行放得下的算作一页
	 */
	private List<Integer> paginate(String text) {
		int width = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
		int height = mTextView.getHeight() - mTextView.getPaddingTop() - mTextView.getPaddingBottom();
		// A view not yet laid out has no size, so the screen size is used.
		if (width <= 0) {
			width = mContext.getResources().getDisplayMetrics().widthPixels;
		}
		if (height <= 0) {
			height = mContext.getResources().getDisplayMetrics().heightPixels;
		}
		TextPaint paint = mTextView.getPaint();
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				mTextView.getLineSpacingMultiplier(), mTextView.getLineSpacingExtra(), false);
		List<Integer> starts = new ArrayList<Integer>();
		int lineCount = layout.getLineCount();
		int line = 0;
		// Stops at a line starting at the end of the text, such as the empty line after a final
		// newline, so there is no blank last page.
		while (line < lineCount && layout.getLineStart(line) < text.length()) {
			starts.add(layout.getLineStart(line));
			int pageTop = layout.getLineTop(line);
			int next = line + 1; // 每页至少一行
			// Adds lines while the next line's bottom, measured from the page top, fits. Example:
			// 40px lines and height 130 accept bottoms 40, 80 and 120 but not 160, so the page
			// holds 3 lines; a line taller than the height still gets its own page.
			while (next < lineCount && layout.getLineBottom(next) - pageTop <= height) {
				next++;
			}
			line = next;
		}
		starts.add(text.length());
		return starts;
	}

	public synchronized int getCurrentPage() {
		return mCurrentPage;
	}

	public synchronized int getMaxPageSize() {
		// Minus one for the trailing text-length entry.
		return Math.max(mPageStarts.size() - 1, 0);
	}

	public synchronized boolean isFirstPage() {
		return mCurrentPage <= 1;
	}

	public synchronized boolean isLastPage() {
		// With no pages, page 1 is at least 0, so it counts as the last page.
		return mCurrentPage >= getMaxPageSize();
	}

	public synchronized void nextPage() {
		if (!isLastPage()) {
			mCurrentPage++;
		}
	}

	public synchronized void prePage() {
		if (!isFirstPage()) {
			mCurrentPage--;
		}
	}

	/**
	 * 当前页的文字
	 */
	private synchronized String getPageText() {
		// With no pages the text is empty.
		if (mCurrentPage > getMaxPageSize()) {
			return "";
		}
		String page = mText.substring(mPageStarts.get(mCurrentPage - 1), mPageStarts.get(mCurrentPage));
		// 去掉页首的换行
		int i = 0;
		// Strips line breaks at the start of the page text only; the stored offsets stay as they
		// are.
		while (i < page.length() && (page.charAt(i) == '\n' || page.charAt(i) == '\r')) {
			i++;
		}
		return page.substring(i);
	}

	/**
	 * 把当前页显示到TextView上
	 */
	public void setText(TextView textView) {
		// getPageText takes the lock; the TextView update happens outside it.
		textView.setText(getPageText());
	}

	public synchronized void close() {
		mText = "";
		mPageStarts.clear();
		mCurrentPage = 1;
	}
}
