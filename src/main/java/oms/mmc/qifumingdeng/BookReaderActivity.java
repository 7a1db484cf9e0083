/*
 * Shows a text book as a horizontally flipping page view. Just before the flip view first draws,
 * setupData binds a BookPageFactory to the page TextView and starts DataAsyncTask. On the first
 * run per language, that task copies ten bundled text files from assets into app storage, then
 * opens the book chosen by the "bookPosition" extra. BookAdapter renders each requested page by
 * moving the shared factory forward or backward to it. When a forward move reaches the last page,
 * a message to mHandler replaces the adapter's provisional count with the factory's real page
 * count.
 */
package oms.mmc.qifumingdeng;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.util.L;
import oms.mmc.util.Util;
import oms.mmc.widget.flip.BookPageFactory;
import oms.mmc.widget.flip.FlipViewController;

/**
 * 阅读器Activity
 * <p>
 * 阅读器，加载书籍页面
 */
public class BookReaderActivity extends BaseMMCActivity {

	/**
	 * 控件:电子书翻页动画控制器
	 */
	private FlipViewController mController;
	/**
	 * 电子书翻页动画适配器
	 */
	private BookAdapter mAdapter;
	/**
	 * 控件:加载进度条
	 */
	private ProgressBar mProgressBar;

	/**
	 * 电子书翻页工厂
	 */
	private BookPageFactory mFactory;

	/**
	 * Handler:翻到最后一页后更新总页数
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Posted from getView, this runs as a separate main-thread message, so the count
			// change and refresh happen after the current page has been built.
			mAdapter.setSize(mFactory.getMaxPageSize());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_bookreader_activity_layout);
		initView();
	}

	private void initView() {
		getTopBarView().setVisibility(View.GONE);
		requestAds(false);

		mProgressBar = (ProgressBar) findViewById(R.id.book_progress_bar);
		mController = (FlipViewController) findViewById(R.id.flipview_controller);
		mController.setFlipOrientation(FlipViewController.HORIZONTAL);
		mController.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		mController.setupFlipView();
		mAdapter = new BookAdapter(this);
		mController.setAdapter(mAdapter);

		/*
		 * 在View树绘制之前执行一次
		 */
		mController.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes setup run only once; returning false cancels
				// this drawing pass.
				mController.getViewTreeObserver().removeOnPreDrawListener(this);
				setupData();
				return false;
			}
		});
	}

	private void setupData() {
		TextView textview = (TextView) findViewById(R.id.book_page_text);
		mFactory = new BookPageFactory(this, textview);

		DataAsyncTask task = new DataAsyncTask();
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mController.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mFactory stays null if the activity is destroyed before the first pre-draw ran.
		if (mFactory != null) {
			mFactory.close();
		}
	}

	/**
	 * 书籍翻页适配器
	 */
	class BookAdapter extends BaseAdapter {
		/**
		 * Provisional page count, used until the factory reaches the last page and setSize
		 * replaces it with the real total.
		 */
		private int mMaxSize = 1000;
		LayoutInflater inflater;

		public BookAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * 设置总页数
		 * 
		 * @param size 总页数
		 */
		public void setSize(int size) {
			mMaxSize = size;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// mFactory还没准备好
			if (mFactory == null)
				return 0;
			// mFactory已准备好，返回最大值
			return mMaxSize;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.qifumingdeng_book_page_layout, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.book_page_text);
			text.setText("");

			// Adapter positions start at 0 and factory pages at 1, so position 4 asks for page 5.
			int index = position + 1;
			if (mFactory.getCurrentPage() == index) { // 当前页
				mFactory.setText(text);
			} else {
				loop: {
					// Example: current page 3, index 5 takes two nextPage calls, and break loop
					// then skips the handler message. Only reaching the last page first corrects
					// the total count.
					if (index > mFactory.getCurrentPage()) { // 下一页
						do {
							if (index == mFactory.getCurrentPage())
								break loop;
							mFactory.nextPage();
						} while (!mFactory.isLastPage()); // 已到最后一页，更新总页数
						mHandler.sendEmptyMessage(0);
					} else {
						// Steps back until the page matches, stopping at the first page at the
						// latest.
						while (index != mFactory.getCurrentPage()) {
							mFactory.prePage();
							if (mFactory.isFirstPage())
								break;
						}
					}
				}
				// Whatever page the factory ended on is rendered, so an index past the end shows
				// the last page.
				mFactory.setText(text);
			}
			return convertView;
		}
	}

	/**
	 * 异步获取数据
	 */
	private class DataAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BookReaderActivity.this);
			int pushLanguage = getResources().getInteger(R.integer.oms_mmc_push_language);
			// The flag is stored per language value, so a different language setting triggers a
			// fresh copy of that language's files.
			String key = "init_books_" + pushLanguage;
			boolean init = sp.getBoolean(key, false);
			if (!init) {
				// 1. 同步文件
				File dir = getActivity().getFileStreamPath("books");
				File savedir = new File(dir, String.valueOf(pushLanguage));
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
				AssetManager am = getActivity().getAssets();
				// Files are named 01.txt to 10.txt. An asset that fails to open or copy is only
				// logged, and the flag below is set anyway, so it is not retried.
				for (int i = 0; i < 10; i++) {
					int pageNumber = i + 1;
					String paddedPageNumber;
					if (pageNumber < 10)
						paddedPageNumber = "0" + pageNumber;
					else
						paddedPageNumber = String.valueOf(pageNumber);
					String fileName = String.format("%1$s.txt", paddedPageNumber);
					try {
						InputStream is = am.open("books/" + pushLanguage + "/" + fileName);
						File file = new File(savedir, fileName);
						FileOutputStream fos = new FileOutputStream(file);
						Util.copyStream(is, fos);
						fos.close();
						is.close();
					} catch (IOException e) {
						L.w(e.getMessage(), e);
					}
				}
				// This runs on the worker thread, so the synchronous commit does not block the UI.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(key, true);
				edit.commit();
			}

			// 2. 要阅读的书籍
			int position = getIntent().getIntExtra("bookPosition", 0) + 1;
			int language = getResources().getInteger(R.integer.oms_mmc_push_language);
			String posStr;
			if (position < 10)
				posStr = "0" + position;
			else
				posStr = String.valueOf(position);
			try {
				String fileName = String.format("%1$s.txt", posStr);
				L.d("要阅读的文件名:" + fileName);
				File dir = getFileStreamPath("books");
				File file = new File(dir, language + "/" + fileName);
				// openbook runs off the main thread; an IOException is only logged, and the reader
				// then has no opened book.
				mFactory.openbook(file.getAbsolutePath());
			} catch (IOException e) {
				L.w(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// UI updates are skipped when the activity began finishing while the background work
			// ran.
			if (!isFinishing()) {
				mAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}
}
