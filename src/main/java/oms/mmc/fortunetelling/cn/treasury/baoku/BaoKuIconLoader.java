/*
 * Loads app icons from URLs into ImageViews, with a per-URL cache and one background loader
 * thread. loadAppIcon shows the cached bitmap or the default image, and records the view's URL as
 * pending. A message to the main handler then starts the loader thread, which downloads every
 * pending URL and stores the results, then posts back so pending views can be filled from the
 * cache. The two threads share the concurrent cache, the pending map and the pause flag. pause,
 * resume, stop and clear control that cycle.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import oms.mmc.util.Util;

/**
 * 器械库服务端获取图标的辅助类。用于服务端获取图标以后在客户端进行图标替换等功能。
 * 
 */
public class BaoKuIconLoader implements Handler.Callback {

	private static final String TAG = "BaoKuIconLoader";

	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_ICONS_LOADED = 2;

	private static final String THREAD_NAME = "BaoKuLoaderThread";

	/**
	 * Created in the constructor on the constructing thread's Looper, where all view updates are
	 * run.
	 */
	private final Handler mMainThreadHandler;

	private final int mDefaultResourceId;// 默认图片资源

	private final ConcurrentHashMap<String, BitmapHolder> mBitmapCache = new ConcurrentHashMap<String, BitmapHolder>();

	/**
	 * Keyed by view, so a reused view keeps only its latest URL.
	 */
	private final ConcurrentHashMap<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();

	private boolean mPaused;// 暂停状态

	/**
	 * Merges repeated loading requests into one pending MESSAGE_REQUEST_LOADING until the handler
	 * takes it.
	 */
	private boolean mLoadingRequested;// 加载请求状态

	private LoaderThread mLoaderThread;

	/**
	 * 加载过程中的状态：未开始，正在加载，或者结束
	 */
	private static class BitmapHolder {
		private static final int NEEDED = 0;
		private static final int LOADING = 1;
		private static final int LOADED = 2;
		int state;
		SoftReference<Bitmap> bitmapRef;
	}

	/**
	 * 构造函数
	 * @param defaultPicRes 默认图片资源
	 */
	public BaoKuIconLoader(int defaultPicRes) {
		mMainThreadHandler = new Handler(this);
		mDefaultResourceId = defaultPicRes;
	}

	private class LoaderThread extends HandlerThread implements Handler.Callback {
		private Handler mLoaderThreadHandler;

		private static final int MESSAGE_LOAD_IMAGE_FROM_INTERNET = 0;

		public LoaderThread() {
			super(THREAD_NAME);
		}

		/**
		 * 请求加载图片过程
		 */
		public void requestLoading() {
			if (mLoaderThreadHandler == null) {
				// getLooper waits until the thread has started, so the Handler is made lazily on
				// first use.
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(MESSAGE_LOAD_IMAGE_FROM_INTERNET);
		}

		/**
		 * 从网络中下载网络图片的方法
		 */
		private void loadIconFromInternet() {
			Collection<String> pendingUrls = mPendingRequests.values();
			Iterator<String> iterator = pendingUrls.iterator();
			while (iterator.hasNext()) {
				// Pausing stops the pass between URLs. URLs left unfinished stay pending for the
				// next request.
				if (mPaused) {
					break;
				}
				
				final String url = iterator.next();
				InputStream is = null;
				try {
					URL neturl = new URL(url);
					URLConnection urlConnection = neturl.openConnection();
					is = urlConnection.getInputStream();
					final BufferedInputStream bis = new BufferedInputStream(is);
					cacheBitmap(url, bis);
				} catch (IOException e) {
					cacheBitmap(url, (byte[]) null);// 下载失败：显示默认图片，不再请求
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MESSAGE_LOAD_IMAGE_FROM_INTERNET) {
				loadIconFromInternet();
			}
			
			// Sent after every pass, even one cut short by a pause, so the main thread re-checks
			// the pending views.
			mMainThreadHandler.sendEmptyMessage(MESSAGE_ICONS_LOADED);

			return true;
		}
	}

	/**
	 * 加载图片的主要方法，缓存命中就直接使用，否则产生一个异步的请求从网络中读取图片。
	 * 
	 * @param imageview
	 *            imageView资源
	 * @param iconurl
	 *            图标地址
	 */
	public void loadAppIcon(ImageView imageview, String iconurl) {
		if (Util.isEmpty(iconurl)) {
			// icon的url为空，那么就显示一个默认的图片。
			imageview.setImageResource(mDefaultResourceId);
			mPendingRequests.remove(imageview);
		} else {
			boolean loaded = loadCacheIcon(imageview, iconurl);
			if (loaded) {
				// 已经加载过，直接使用
				mPendingRequests.remove(imageview);
			} else {
				// 准备开始从网络中加载图片了。
				mPendingRequests.put(imageview, iconurl);
				// While paused, the view is only queued; resume starts loading.
				if (!mPaused) {
					// 暂停状态，提供暂停和恢复
					requestLoading();
				}
			}
		}
	}

	/**
	 * 加载缓存的Icon。如果缓存命中，说明获取图片成功，返回True。如果没有命中，返回false
	 * 
	 * @param view
	 * @param url
	 * @return
	 */
	private boolean loadCacheIcon(ImageView view, String url) {
		BitmapHolder holder = mBitmapCache.get(url);
		if (holder == null) {
			holder = new BitmapHolder();
			mBitmapCache.put(url, holder);
		} else if (holder.state == BitmapHolder.LOADED) {
			// A LOADED holder without a reference means the download or decode failed. The default
			// image is treated as a hit, so that URL is not fetched again.
			if (holder.bitmapRef == null) {
				view.setImageResource(mDefaultResourceId);
				return true;
			}
			Bitmap cachedBitmap = holder.bitmapRef.get();
			if (cachedBitmap != null) {
				view.setImageBitmap(cachedBitmap);
				return true;// 缓存命中
			} else {
				// The soft reference was cleared under memory pressure. The holder falls through
				// to NEEDED so the icon is downloaded again.
				holder.bitmapRef = null;
			}
		}

		view.setImageResource(mDefaultResourceId);
		holder.state = BitmapHolder.NEEDED; // 默认图片的时候，说明还需要加载。
		return false; // 默认图片的时候，说明没有命中，所以返回false
	}

	private void requestLoading() {
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	private void processLoadedImages() {
		Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
		while (iterator.hasNext()) {
			final ImageView view = iterator.next();
			String url = mPendingRequests.get(view);
			boolean loaded = loadCacheIcon(view, url);
			if (loaded) {
				// Views whose icon is now cached leave the pending map. Any that are left trigger
				// another loading round below.
				iterator.remove();
			}
		}
		if (!mPendingRequests.isEmpty()) {
			requestLoading(); // 继续查看加的进度。
		}
	}

	/**
	 * 这里的两个缓存方法其实可以合并(两个缓存方法基本一样)
	 * 
	 * @param url
	 * @param bytes
	 */
	private void cacheBitmap(String url, byte[] bytes) {
		// Nothing is stored while paused, so the URL is not LOADED and is loaded again after
		// resume.
		if (!mPaused) {
			final BitmapHolder holder = new BitmapHolder();
			holder.state = BitmapHolder.LOADED;
			if (bytes != null) {
				try {
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
					if (bitmap != null) {
						holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
					}
				} catch (OutOfMemoryError e) {
				}
			}
			mBitmapCache.put(url, holder);
		}
	}

	private void cacheBitmap(String url, InputStream bis) {
		if (!mPaused) {
			final BitmapHolder holder = new BitmapHolder();
			holder.state = BitmapHolder.LOADED;
			if (bis != null) {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(bis);
					if (bitmap != null) {
						holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
					}
				} catch (OutOfMemoryError e) {
				}
			}
			mBitmapCache.put(url, holder);
		}
	}

	public void stop() {
		// Pausing first makes the loader stop storing results before the thread quits and the maps
		// are cleared. Afterwards resume is needed before loading starts again.
		pause();

		if (mLoaderThread != null) {
			mLoaderThread.quit();
			mLoaderThread = null;
		}

		clear();
	}

	public void clear() {
		mPendingRequests.clear();
		mBitmapCache.clear();
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING: {
			// Cleared before the thread is asked to load, so requests made during this pass can
			// queue another round.
			mLoadingRequested = false;
			if (!mPaused) {
				if (mLoaderThread == null) {
					mLoaderThread = new LoaderThread();
					mLoaderThread.start();
				}

				mLoaderThread.requestLoading();
			}
			return true;
		}

		case MESSAGE_ICONS_LOADED: {
			if (!mPaused) {
				processLoadedImages();
			}
			return true;
		}
		}
		return false;
	}
}
