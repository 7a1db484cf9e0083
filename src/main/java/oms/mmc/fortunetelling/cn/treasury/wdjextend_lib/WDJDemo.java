/*
 * Shows a list of apps as pages of eight grid cells in a ViewPager, with a row of indicator dots,
 * and turns a tap on a cell into a download, cancel or launch. onCreate posts
 * MESSAGE_REQUEST_LOADING to the main-thread handler. That starts a background HandlerThread,
 * which fetches the next batch from mBaoKuData, wraps each entry in a BaoKuItemInfo and posts
 * MESSAGE_LOADED back. xmlLoaded then merges the batch into mBaoKuInfoController and rebuilds
 * every page from the controller's full list. mBaoKuData, infolist and the controller are used
 * from both threads.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.fortunetelling.cn.treasury.R;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuData;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuInfoController;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuItemInfo;
import oms.mmc.util.PackageUtil;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuIconLoader;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.adapter.MyViewPagerAdapter;
import oms.mmc.util.L;

public class WDJDemo extends Activity implements Handler.Callback, BaoKuInfoController.OnControllerListener {

	private static final String TAG = "WDJDemo";

	/**
	 * Float so that fillView divides in floating point before rounding up.
	 */
	private static final float APP_PAGE_SIZE = 8;
	private Calendar currentCalendar;
	 /**
	  * Set when a load is requested and cleared in xmlLoaded.
	  */
	 boolean isQuerying = false;
	
	private BaoKuIconLoader mIconLoader;
	private BaoKuData mBaoKuData;
	private BaoKuAdapter mBaoKuAdapter;
	private BaoKuXmlHandlerThread mHandlerThread;
	private List<BaoKuItemInfo> infolist;
	private ViewPager mViewPager;
	private MyViewPagerAdapter mPagerAdapter; // 页面适配器
	private ArrayList<GridView> array; // 页面数组集合
	private TextView tvLeft;
	private TextView tvRight;

	private BaoKuInfoController mBaoKuInfoController;

	/**
	 * Bound to the looper of the thread that creates the activity, so every message below is
	 * handled on the UI thread.
	 */
	private Handler mMainThreadHandler = new Handler(this);
	private LinearLayout pointGroup;
	private ProgressBar mProgressBar;
	private SharedPreferences sp;

	private static final int MESSAGE_LOADED = 1;
	private static final int MESSAGE_REQUEST_LOADING = 2;
	private static final int MESSAGE_REQUEST_ACTION = 3;
	private static final int MESSAGE_RELOADED = 4;

	/**
	 * Routes both reload and first-load requests to xmlLoading, which tells them apart by
	 * msg.what.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_LOADED:
			return xmlLoaded(msg);
		case MESSAGE_REQUEST_LOADING:
		case MESSAGE_RELOADED:
			xmlLoading(msg);
			break;
		case MESSAGE_REQUEST_ACTION:
			requestAction(msg);
			break;
		}

		return true;
	}

	/**
	 * The message is handled only after onCreate returns, so init has already created mBaoKuData
	 * and the views that xmlLoading and xmlLoaded use.
	 */
	private void startQuery() {
		isQuerying = true;
		mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
	}

	private void reQuery() {
		isQuerying = true;
		mMainThreadHandler.sendEmptyMessage(MESSAGE_RELOADED);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		mIconLoader.resume();
		mBaoKuInfoController.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		mIconLoader.pause();
		mBaoKuInfoController.onPause();
	}

	/**
	 * Quitting the loader thread stops its looper; the field is nulled so a later xmlLoading would
	 * build a new thread.
	 */
	@Override
	public void onDestroy() {
		L.d(TAG, "on destroy...");
		super.onDestroy();
		mIconLoader.stop();
		if (mHandlerThread != null)
			mHandlerThread.quit();
		mHandlerThread = null;
		mBaoKuInfoController.onDestroy();
	}

	/**
	 * Controller callback; it refreshes only the adapter last assigned in fillView, and any
	 * exception is logged rather than thrown.
	 */
	@Override
	public void update() {
		try {
			if (mBaoKuAdapter != null)
				mBaoKuAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			L.e(TAG, "", e);
		}

	}

	/**
	 * Creates and starts the loader thread lazily on the first request. On a reload it resets
	 * mBaoKuData before asking for the next batch.
	 */
	private void xmlLoading(Message msg) {
		if (mHandlerThread == null) {
			mHandlerThread = new BaoKuXmlHandlerThread();
			mHandlerThread.start();
		}
		if (msg.what == MESSAGE_RELOADED) {
			mBaoKuData.reload();
		}
		mHandlerThread.requestLoader();

	}

	/**
	 * msg.obj is null when the loader got no batch; the view is still rebuilt from the
	 * controller's existing list. While that list is empty the progress bar stays visible and the
	 * pager and dots are hidden.
	 */
	@SuppressWarnings("unchecked")
	private boolean xmlLoaded(Message msg) {

		if (msg.obj != null) {
			List<BaoKuItemInfo> list = (List<BaoKuItemInfo>) msg.obj;
			if (list != null) {
				mBaoKuInfoController.addBaoKuItemInfoList(list);
			}
		}
		List<BaoKuItemInfo> infoList = mBaoKuInfoController
				.getBaoKuItemInfoList();
		fillView(infoList);
		if (mBaoKuInfoController.getBaoKuItemInfoList().size() <= 0) {
			mProgressBar.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			pointGroup.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			pointGroup.setVisibility(View.VISIBLE);
		}
		isQuerying = false;
		if (mBaoKuAdapter != null) {
			mBaoKuAdapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * 填充数据，每页 8 个格子
	 * 
	 * @param infoList
	 */
	private void fillView(List<BaoKuItemInfo> infoList) {
		// Example: 19 items give 19 / 8f = 2.375, rounded up to 3 pages; an empty list gives 0
		// pages.
		int pageCount = (int) Math.ceil(infoList.size() / APP_PAGE_SIZE);
		array = new ArrayList<GridView>();
		for (int i = 0; i < pageCount; i++) {
			GridView appPage = new GridView(this);
			// Each page gets its own adapter holding only its slice, so mBaoKuAdapter ends up
			// referring to the last page's adapter.
			mBaoKuAdapter = new BaoKuAdapter(this, infoList, mIconLoader, i);
			appPage.setAdapter(mBaoKuAdapter);
			appPage.setNumColumns(4);
			array.add(appPage);

		}
		setPoint(pageCount);
		mPagerAdapter = new MyViewPagerAdapter(this, array);
		mViewPager.setAdapter(mPagerAdapter);

	}

	/**
	 * Returns the external storage directory when it is mounted, otherwise the system root
	 * directory.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			sdcardDir = Environment.getRootDirectory();
		}
		return sdcardDir.toString();
	}

	/**
	 * Chooses the action from the item's current state: no state queues a download, downloading or
	 * installing cancels the task, and installed launches the package. Any other state and a null
	 * item do nothing.
	 */
	private void requestAction(Message msg) {
		BaoKuItemInfo info = (BaoKuItemInfo) msg.obj;
		if (info != null)
			switch (info.getState()) {
			case BaoKuItemInfo.STATE_NONE:
				// 未安装;
				mBaoKuInfoController.addDownloadTask(info);
				break;
			case BaoKuItemInfo.STATE_DOWNLOADING:
			case BaoKuItemInfo.STATE_INSTALLING:
				// 下载或安装,则取消下载
				mBaoKuInfoController
						.removeDownloadTask(info);
				break;
			case BaoKuItemInfo.STATE_INSTALLED:
				// 直接打开
				PackageUtil.openApplication(this, info.getAppInfo().getPackageName());
				break;
			default:
				break;
			}
	}

	/**
	 * Hands the item to the main-thread handler instead of acting directly, so the action runs
	 * later in requestAction.
	 */
	private void onClickButton(BaoKuItemInfo info) {
		mMainThreadHandler.obtainMessage(MESSAGE_REQUEST_ACTION, info)
				.sendToTarget();
	}

	public class BaoKuAdapter extends BaseAdapter {

		/**
		 * Must match the outer APP_PAGE_SIZE for the page slices to line up with fillView's page
		 * count.
		 */
		public static final int APP_PAGE_SIZE = 8;

		private Context context;

		private List<BaoKuItemInfo> mList = new ArrayList<BaoKuItemInfo>();

		private BaoKuIconLoader mIconLoader;

		@SuppressWarnings("unused")
		public BaoKuAdapter(Context context, List<BaoKuItemInfo> list,
				BaoKuIconLoader mIconLoader, int page) {
			this.context = context;
			this.mIconLoader = mIconLoader;
			// Copies items page*8 up to page*8+7, stopping early at the list end. Example: with 19
			// items, page 2 starts at 16, has its end at 24 and stops after index 18, holding 3
			// items.
			int i = page * APP_PAGE_SIZE;
			int iEnd = (i + APP_PAGE_SIZE);
			for (; i < list.size() && i < iEnd; i++) {
				mList.add(list.get(i));
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BaoKuItemInfo baoku = getItem(position);
			final AppInfo info = baoku.getAppInfo();
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag; only new rows are inflated
			// and looked up.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.event = (LinearLayout) convertView
						.findViewById(R.id.ll_event);
				holder.name = (TextView) convertView.findViewById(R.id.tv_item);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			}

			holder.name.setText(info.getPluginName());
			mIconLoader.loadAppIcon(holder.icon, info.getIconUrl());
			// The listener is replaced on every bind. It reads the item again at click time, logs
			// an analytics event with the plugin name, then queues the action.
			holder.event.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaoKuItemInfo info = getItem(position);
					MobclickAgent.onEvent(WDJDemo.this,"load_app_name",info.getAppInfo().getPluginName());
					onClickButton(info);
					Log.d("onClick", info.getAppInfo().getPluginName());
				}
			});

			return convertView;
		}

		@Override
		public BaoKuItemInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Caches the child views of one grid cell so that getView does not repeat findViewById for
	 * recycled rows.
	 */
	static class ViewHolder {
		LinearLayout event;
		TextView name;
		ImageView icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_extend);
		//友盟统计，界面的打开
		MobclickAgent.onEvent(this,"open_zhuomian_icon");

		startQuery();
		init();
		/**
		 * 监听viewpager页面改变
		 */
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 将点设置为可点击
				pointGroup.getChildAt(position).setEnabled(true);
				// 将上一个点设置为不可点击
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * 初始化页面指示点
	 * 
	 * @param pageCount
	 *            群组个数
	 */
	private void setPoint(int pageCount) {
		// Only the first dot starts enabled, marking page 0 as current; each dot is added to the
		// end of pointGroup.
		for (int i = 0; i < pageCount; i++) {
			ImageView point = new ImageView(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置点的间距
			params.rightMargin = 20;
			point.setLayoutParams(params);
			// 设置点的参数
			point.setBackgroundResource(R.drawable.point_bg);
			if (i == 0) {
				point.setEnabled(true);
			} else {
				// 点默认成不可以
				point.setEnabled(false);
			}
			pointGroup.addView(point);
		}

	}

	/**
	 * Index of the page whose dot is currently enabled.
	 */
	protected int lastPosition;

	private void init() {
		// The drawable is passed to the icon loader as its default icon.
		mIconLoader = new BaoKuIconLoader(R.drawable.china_baoku_default_icon);
		mBaoKuData = new BaoKuData(BaoKuData.TYPE_NEWEST);

		pointGroup = (LinearLayout) this.findViewById(R.id.point_group);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaoKuActivity.goBaoKu(WDJDemo.this,true);
				
			}
		});
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用浏览器
			Log.d("INFORMATION_URL", "http://m.fortune-site.example");	
			WebBrowserActivity.goBrowser(WDJDemo.this, "http://m.fortune-site.example");
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.pager);

		// The activity passes itself both as the Context and as the listener that receives
		// update().
		mBaoKuInfoController = new BaoKuInfoController(this, this);
	}

	/**
	 * Loader thread: each empty message sent by requestLoader fetches one batch off the UI thread.
	 */
	private class BaoKuXmlHandlerThread extends HandlerThread implements
			Handler.Callback {
		private Handler mLoaderThreadHandler;

		public BaoKuXmlHandlerThread() {
			super("BaoKuXmlHandlerThread");
		}

		/**
		 * getLooper waits until the started thread has its looper, so the handler is bound to the
		 * loader thread. It is created once and reused by later requests.
		 */
		public void requestLoader() {
			if (mLoaderThreadHandler == null) {
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(0);
		}

		@Override
		public boolean handleMessage(Message msg) {

			// A null batch leaves infolist null, and MESSAGE_LOADED is still posted so the UI
			// leaves its loading state.
			List<AppInfo> list = mBaoKuData.nextData();

			infolist = null;
			if (list != null) {

				Iterator<AppInfo> iterator = list.iterator();
				infolist = new ArrayList<BaoKuItemInfo>();
				while (iterator.hasNext()) {
					infolist.add(new BaoKuItemInfo(iterator.next()));
				}
				// Prepares download state for the new items on this thread, before the main thread
				// adds them to the controller.
				mBaoKuInfoController.setupDownloadBaokuItem(infolist);
			}

			mMainThreadHandler.obtainMessage(MESSAGE_LOADED, infolist)
					.sendToTarget();

			return true;
		}
	}

	/**
	 * Logs the state and type of every network to standard output. Returns true at the first one
	 * in CONNECTED state, and false if there is none or no ConnectivityManager.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();

			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());

					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;

					}
				}

			}

		}

		return false;
	}
}
