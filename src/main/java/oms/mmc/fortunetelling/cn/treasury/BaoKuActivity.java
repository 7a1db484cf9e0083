/*
 * Shows recommended apps page by page. A HandlerThread fetches each page from BaoKuData, wraps the
 * apps in BaoKuItemInfo, has the controller mark installed or downloading ones, and posts the page
 * to the main thread. There it is appended to the controller's list, which is the adapter's only
 * data. mLoading and mNoMore gate loadNextPage, so one page is in flight at a time and none after
 * the end. State changes from downloads return through update(). Each row's button acts according
 * to its item's state.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuData;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuIconLoader;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuInfoController;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuItemInfo;
import oms.mmc.util.PackageUtil;

/**
 * 宝库：服务端推荐的应用列表，每项可下载、取消下载或打开。滑到底部时加载下一页。
 */
public class BaoKuActivity extends Activity implements Handler.Callback, BaoKuInfoController.OnControllerListener {

	/**
	 * The what value the loader thread uses for finished pages. Main-thread messages with any
	 * other what are ignored.
	 */
	private static final int MESSAGE_LOADED = 1;

	private BaoKuData mBaoKuData;
	private BaoKuIconLoader mIconLoader;
	private BaoKuInfoController mController;
	private AppListAdapter mAdapter;
	private HandlerThread mLoaderThread;
	/**
	 * Bound to mLoaderThread's looper. It is set to null in onDestroy so loadNextPage stops
	 * queuing work.
	 */
	private Handler mLoaderHandler;
	/**
	 * Created during construction on the main thread, so it uses the main looper and hands results
	 * to handleMessage there.
	 */
	private final Handler mMainHandler = new Handler(this);

	private ListView mListView;
	private ProgressBar mProgressBar;
	private TextView mEmptyText;
	/** 正在加载一页 */
	private boolean mLoading = false;
	/** 服务端已没有更多应用 */
	private boolean mNoMore = false;

	/**
	 * 打开宝库
	 * @param activity 当前界面
	 * @param animate 是否以动画切换
	 */
	public static void goBaoKu(Activity activity, boolean animate) {
		activity.startActivity(new Intent(activity, BaoKuActivity.class));
		if (animate) {
			// Must run right after startActivity to apply to this transition.
			overridePendingTransition(activity, R.anim.baoku_in_from_right, R.anim.baoku_out_to_left);
		}
	}

	/** 设置界面切换的动画，0为不用动画 */
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoku_activity);

		findViewById(R.id.baoku_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.baoku_list);
		mProgressBar = (ProgressBar) findViewById(R.id.baoku_progress);
		mEmptyText = (TextView) findViewById(R.id.baoku_empty);

		mIconLoader = new BaoKuIconLoader(R.drawable.china_baoku_default_icon);
		mBaoKuData = new BaoKuData(BaoKuData.TYPE_NEWEST);
		// Built on the main thread here, as the controller requires.
		mController = new BaoKuInfoController(this, this);
		mAdapter = new AppListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible. onScroll repeats often, so loadNextPage's
				// flags drop the extra calls. With no rows yet this never fires, so the first page
				// comes from onCreate.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNextPage();
				}
			}
		});

		mLoaderThread = new HandlerThread("BaoKuLoader");
		mLoaderThread.start();
		// Every message sent to this handler, whatever its what, loads one page. The network read
		// and package checks therefore stay off the main thread.
		mLoaderHandler = new Handler(mLoaderThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// If nextData returns null, items stays null, and handleMessage shows that as a
				// load failure.
				List<AppInfo> apps = mBaoKuData.nextData();
				List<BaoKuItemInfo> items = null;
				if (apps != null) {
					items = new ArrayList<BaoKuItemInfo>();
					for (AppInfo app : apps) {
						items.add(new BaoKuItemInfo(app));
					}
					// Item states are filled in here, before the items are posted, so rows show
					// the right button when they first appear.
					mController.setupDownloadBaokuItem(items);
				}
				// Null is passed on as is, so the main thread can tell a failed page from an empty
				// one.
				mMainHandler.obtainMessage(MESSAGE_LOADED, items).sendToTarget();
			}
		};
		// Requests the first page. mLoaderHandler is already set, so the call is not skipped.
		loadNextPage();
	}

	private void loadNextPage() {
		// The null check covers scroll events that arrive after onDestroy has dropped the handler.
		if (mLoading || mNoMore || mLoaderHandler == null) {
			return;
		}
		// Checked only while no load is running, because mLoading returns first. hasNext is
		// therefore never read while nextData is running for this activity.
		if (!mBaoKuData.hasNext()) {
			mNoMore = true;
			return;
		}
		mLoading = true;
		// The message content is unused; the handler loads a page for any message.
		mLoaderHandler.sendEmptyMessage(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MESSAGE_LOADED) {
			// Cleared for both outcomes. After a failed page, the next scroll to the bottom asks
			// again, but only when rows already exist, since onScroll needs totalItemCount > 0.
			mLoading = false;
			List<BaoKuItemInfo> items = (List<BaoKuItemInfo>) msg.obj;
			if (items != null) {
				// An empty page stops all further requests.
				if (items.isEmpty()) {
					mNoMore = true;
				}
				mController.addBaoKuItemInfoList(items);
			}
			mProgressBar.setVisibility(View.GONE);
			// The empty text shows only when the whole list is empty, for example after a failed
			// or empty first page. A failed later page keeps its rows and hides the text.
			boolean empty = mController.getBaoKuItemInfoList().isEmpty();
			mEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
			// 没有拿到数据为加载失败，拿到空列表为没有应用
			mEmptyText.setText(items == null ? R.string.treasury_load_failed : R.string.treasury_no_app);
			// The adapter reads the controller's list directly, so new rows appear only after this
			// refresh.
			mAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void update() {
		// Called by the controller when item states change. Redrawing updates every button label.
		mAdapter.notifyDataSetChanged();
	}

	private void onItemAction(BaoKuItemInfo info) {
		// STATE_NONE starts a download. Downloading or installing cancels the task. Installed
		// starts an update download when a newer version exists, or else opens the app. Any other
		// state does nothing.
		switch (info.getState()) {
		case BaoKuItemInfo.STATE_NONE:
			mController.addDownloadTask(info);
			break;
		case BaoKuItemInfo.STATE_DOWNLOADING:
		case BaoKuItemInfo.STATE_INSTALLING:
			mController.removeDownloadTask(info);
			break;
		case BaoKuItemInfo.STATE_INSTALLED:
			if (info.isCanUpdate()) {
				mController.addDownloadTask(info);
			} else {
				PackageUtil.openApplication(this, info.getAppInfo().getPackageName());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIconLoader.resume();
		// The controller re-reads installed packages here, so returning from an install or
		// uninstall updates the buttons.
		mController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIconLoader.pause();
		mController.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the loader thread and dropping its handler stops new page requests. The
		// controller's onDestroy only unregisters this screen and does not cancel downloads.
		mIconLoader.stop();
		mLoaderThread.quit();
		mLoaderHandler = null;
		mController.onDestroy();
	}

	private class AppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts straight from the controller's list, so rows appended in handleMessage appear
			// after notifyDataSetChanged.
			return mController.getBaoKuItemInfoList().size();
		}

		@Override
		public BaoKuItemInfo getItem(int position) {
			return mController.getBaoKuItemInfoList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so text, icon, label and click listener are all set again
			// below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.baoku_list_item, parent, false);
			}
			final BaoKuItemInfo info = getItem(position);
			AppInfo app = info.getAppInfo();
			ImageView icon = (ImageView) convertView.findViewById(R.id.baoku_item_icon);
			((TextView) convertView.findViewById(R.id.baoku_item_name)).setText(app.getPluginName());
			((TextView) convertView.findViewById(R.id.baoku_item_intro)).setText(app.getIntroduction1());
			// The icon loader is paused, resumed and stopped along with this activity.
			mIconLoader.loadAppIcon(icon, app.getIconUrl());

			Button button = (Button) convertView.findViewById(R.id.baoku_item_button);
			int text;
			// The label follows the same cases as onItemAction. Downloading shows cancel,
			// installing shows installing, installed shows update or open, and anything else shows
			// download.
			switch (info.getState()) {
			case BaoKuItemInfo.STATE_DOWNLOADING:
				text = R.string.treasury_cancel;
				break;
			case BaoKuItemInfo.STATE_INSTALLING:
				text = R.string.treasury_installing;
				break;
			case BaoKuItemInfo.STATE_INSTALLED:
				text = info.isCanUpdate() ? R.string.treasury_update : R.string.treasury_open;
				break;
			default:
				text = R.string.treasury_download;
				break;
			}
			button.setText(text);
			// A new listener for each bind captures this row's current item, so a recycled view
			// never acts on an item it showed before.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemAction(info);
				}
			});
			return convertView;
		}
	}
}
