/*
 * Fetches the plugin list page by page from a server for one list type, and marks list items whose
 * package is installed on the device. A caller repeatedly calls nextData while hasNext is true,
 * each call loading the next page synchronously through ParserXmlUtil. The page counter and the
 * hasNext and isLoading flags are kept per instance, and reload resets them. The static helpers
 * compare server version codes with installed PackageInfo to set installed and update flags.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oms.mmc.encryption.Base64;
import oms.mmc.util.L;
import oms.mmc.util.PackageUtil;
import oms.mmc.util.Util;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 器械库数据获取类
 * 主要用于获取ListView页面显示的数据
 *
 */
public class BaoKuData {

	private static final String TAG = "BaoKuData";
	public static final String TYPE_NEWEST = "1";//最新
	public static final String TYPE_HOT = "2";//最热

	/**
	 * Holds -1 before the first load, and otherwise the page most recently requested.
	 */
	private int mCurrentPage = -1;//将要加载的页面数据位置
	private boolean hasNext = true;
	private boolean isLoading = false;
	private final String mType;

	/**
	 * 构造函数
	 * @param type 	由 public static final 定义的按照 type 获取数据
	 */
	public BaoKuData(String type) {
		mType = type;
	}
	
	/**
	 * 设置列表加载到某页
	 * @param currentPage 当前所在页码
	 */
	public void setListPage(int currentPage) {
		mCurrentPage = currentPage;
	}

	/**
	 * 重新加载数据
	 */
	public void reload() {
		isLoading = false;
		hasNext = true;
		mCurrentPage = -1;
	}
	
	/**
	 * 读取下一页数据
	 * @return 返回下一页数据
	 */
	public List<AppInfo> nextData() {
		// The first call moves -1 to 0 and then to 1, so pages are numbered from 1.
		if (mCurrentPage < 0) {
			mCurrentPage = 0;
		}
		List<AppInfo> list = null;
		// Returns null once a parse failure has cleared hasNext. It also returns null when the
		// load itself fails.
		if (hasNext) {
			mCurrentPage += 1;
			list = doGetData(mType, mCurrentPage);
		}
		return list;
	}

	/**
	 * 刷新上页读取过的数据
	 */
	public List<AppInfo> reloadData() {
		int page = mCurrentPage;
		List<AppInfo> list = doGetData(mType, page);
		mCurrentPage = page;// 刷新不移动页码，失败时也不回退
		return list;
	}

	/**
	 * 获取数据
	 * @param type 获取数据类型
	 * @param currentPage 将要加载的页码
	 */
	private List<AppInfo> doGetData(String type, int currentPage) {
		// The load runs synchronously, so this flag is true only while the calling thread is
		// inside this method.
		isLoading = true;
		L.d(TAG, "正在加载:" + currentPage);
		List<AppInfo> list = null;
		// For example, TYPE_HOT on page 3 gives "2#3", which is Base64-encoded into the data
		// parameter.
		String requestEncodeStr = type + "#" + currentPage;
		String http_url = "http://api.plugin-store.example/wallpaper/newwap/data.php?" + "softid=" + "zhPluginList"
				+ "&channel=lingjimiaosuan_gm&data=";
		String postUrl = http_url + Base64.encode(requestEncodeStr.getBytes());
		L.i("postUrl=>" + postUrl);
		try {
			list = getXml(postUrl);
		} catch (IOException e1) {
			L.w(TAG, "IOException--->", e1);
			// A network error steps the page back, so the next nextData call requests the same
			// page again.
			--mCurrentPage;
		} catch (XmlPullParserException e1) {
			L.w(TAG, "XmlPullParserException-->", e1);
			// A parse error ends paging until reload is called.
			hasNext = false;
		}

		isLoading = false;
		return list;
	}

	/**
	 * 查看是否有下一页
	 * @return true	:	代表还有下一页
	 */
	public boolean hasNext() {
		return hasNext;
	}

	/**
	 * 查看当前是否正在加载
	 * @return true :	正在加载
	 */
	public boolean isLoading() {
		return isLoading;
	}

	private List<AppInfo> getXml(String url) throws IOException, XmlPullParserException {
		return ParserXmlUtil.parseXmlFromNet(url);
	}
	
	public static String getRequestAppDownloadUrl(String id) {
		String http_url = "http://api.plugin-store.example/wallpaper/newwap/data.php?" + "softid=" + "zhPluginDownload"
				+ "&channel=lingjimiaosuan_gm&data=";

		// An empty id leaves the URL ending in "data=".
		if (!Util.isEmpty(id)) {
			String base64id = Base64.encode(id);
			http_url = http_url + base64id;
		}

		return http_url;
	}
	
	public static void setupBaokuListPackageData(Context context, Map<String, BaoKuItemInfo> map) {
		List<PackageInfo> allapp = PackageUtil.getAllPackageInfo(context);
		Iterator<PackageInfo> alliterator = allapp.iterator();
		while (alliterator.hasNext()) {
			PackageInfo info = alliterator.next();
			String pak = info.packageName;
			if (map.containsKey(pak)) {
				L.d(TAG, "找到已安装的应用:" + info.packageName);
				BaoKuItemInfo baokuinfo = map.get(pak);
				baokuinfo.setState(BaoKuItemInfo.STATE_INSTALLED);
				// Sets the update flag only when the server's version code is greater than the
				// installed one; equal or older versions stay merely installed.
				if (baokuinfo.getAppInfo().getVersionCode() > info.versionCode) {
					baokuinfo.setCanUpdate(true);
				}
			}
		}
	}
	
	public static void setupBaokuListPackageData(Context context, List<BaoKuItemInfo> list) {
		if (list != null && list.size() > 0) {
			Iterator<BaoKuItemInfo> iterator = list.iterator();
			HashMap<String, BaoKuItemInfo> map = new HashMap<String, BaoKuItemInfo>();
			while (iterator.hasNext()) {
				BaoKuItemInfo info = iterator.next();
				AppInfo appinfo = info.getAppInfo();
				if (appinfo != null) {
					// Items are keyed by package name, so a later item with the same package
					// replaces an earlier one and only that item gets marked. Items with no
					// AppInfo are skipped.
					map.put(appinfo.getPackageName(), info);
				}
			}
			setupBaokuListPackageData(context, map);
		}
	}
	
	/** 设置应用在本地的安装信息 **/
	public static void setupBaokuPackageData(Context context, BaoKuItemInfo baoku) {
		List<PackageInfo> allapp = PackageUtil.getAllPackageInfo(context);
		if (allapp != null && allapp.size() > 0 && baoku.getAppInfo() != null) {
			Iterator<PackageInfo> alliterator = allapp.iterator();
			while (alliterator.hasNext()) {
				PackageInfo info = alliterator.next();
				String pak = info.packageName;
				if (pak.equals(baoku.getAppInfo().getPackageName())) {
					baoku.setState(BaoKuItemInfo.STATE_INSTALLED);
					if (baoku.getAppInfo().getVersionCode() > info.versionCode) {
						// 需要更新的标志
						baoku.setCanUpdate(true);
					}
					// Stops at the first installed package that matches. If none matches, the item
					// is left unchanged.
					return;
				}
			}
		}
		// 没有找到的情况
	}
	
}
