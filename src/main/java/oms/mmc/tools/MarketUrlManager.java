/*
 * Keeps a JSON list of shop links for the "T" scheme and turns its entries into clickable text
 * spans. The constructor copies the bundled asset into private storage once per MARKET_URL_VERSION
 * and reads it into mUrlJson and mUrlVersion. At most once a day it then fetches a remote version
 * file and, if that file reports a newer version, downloads and stores the new list. getUrlSpan
 * picks an entry by its 1-based sort id.
 */
package oms.mmc.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.util.List;

import oms.mmc.R;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.http.AjaxCallBack;
import oms.mmc.http.FinalHttp;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketUrlManager extends BaseUrlManager {

	static final String MARKET_URL_DIR = "datas";
	static final String MARKET_URL_FILE = "market_url.json";
	static final int MARKET_URL_VERSION = 9;
	/**
	 * Putting the version in the key makes a raised MARKET_URL_VERSION copy the asset again over
	 * any stored file, because the new key is not yet set.
	 */
	static final String KEY_PREF_SETUP = "setup_" + MARKET_URL_VERSION;
	static final String SHARED_PREF_FILE = "url_manager_file";
	static final String MARKET_SCHEME = "T";

	private int mUrlVersion = 0;
	
	/**
	 * Held weakly; loadUrl drops a finished download when the context has already been released.
	 */
	private WeakReference<Context> mContext;
	private SharedPreferences mSp;
	private JSONObject mUrlJson;

	static final String SYNC_URL_VERSION = "http://urls.example/sync/version.json";
	static final String LINGJI_MARKET_CLASS = "oms.mmc.mall.shop.WebViewShopActivity";
	
	public MarketUrlManager(Context context) {
		mContext = new WeakReference<Context>(context);
		mSp = context.getSharedPreferences(SHARED_PREF_FILE,
				Context.MODE_PRIVATE);
		boolean isSetup = mSp.getBoolean(KEY_PREF_SETUP, false);
		File dir = context.getDir(MARKET_URL_DIR, Context.MODE_PRIVATE);
		File jsonFile = new File(dir, MARKET_URL_FILE);
		
		// 首次使用时从assets复制默认数据
		if (!isSetup) {
			if (jsonFile.exists()) {
				jsonFile.delete();
			}
			AssetManager am = context.getAssets();
			try {
				FileOutputStream fos = new FileOutputStream(jsonFile);
				Util.copyStream(am.open(MARKET_URL_DIR + File.separator
						+ MARKET_URL_FILE), fos, 1024);
				// The setup flag is written only after the copy succeeds, so a failed copy is
				// tried again on the next construction.
				mSp.edit().putBoolean(KEY_PREF_SETUP, true).commit();
			} catch (Exception e) {
				L.w(e.getMessage(), e);
			}

		}
		// If the file is missing or is not valid JSON, mUrlJson stays null and mUrlVersion stays
		// 0. getUrlSpan then fails inside its catch and returns null.
		try {
			BufferedReader reader = new BufferedReader(new FileReader(jsonFile));
			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			mUrlJson = new JSONObject(sb.toString());
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		
		if (mUrlJson != null) {
			try {
				mUrlVersion = mUrlJson.getInt("version");
			} catch (JSONException e) {
				L.w(e.getMessage(), e);
			}
		}
		
		syncUrlData();
	}
	
	private void syncUrlData() {
		long last = mSp.getLong("last_sync", 0);
		long now = System.currentTimeMillis();
		// Math.abs also counts a stored time more than a day ahead of the clock as due.
		if (Math.abs(now - last) >= DateUtils.DAY_IN_MILLIS) {
			loadVersion();
		}
	}
	
	private void loadVersion() {
		L.d("loadVersion...");
		FinalHttp http = new FinalHttp();
		http.get(SYNC_URL_VERSION, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (t != null) {
					L.d("loadVersion--->" + t);
					// last_sync is stamped on any non-null reply before it is parsed, so even an
					// unparseable reply delays the next check by a day.
					mSp.edit().putLong("last_sync", System.currentTimeMillis())
							.commit();
					try {
						JSONObject json = new JSONObject(t);
						// Reads "T_version" and "T_url"; only a version higher than the current
						// one starts a download.
						int ver = json.getInt(MARKET_SCHEME + "_version");
						String url = json.getString(MARKET_SCHEME + "_url");
						if (ver > mUrlVersion) {
							loadUrl(url);
						}
					} catch (JSONException e) {
						L.w(e.getMessage(), e);
					}
				}
			};
		});
	}
	
	private void loadUrl(String url) {
		L.d("loadUrl....");
		FinalHttp http = new FinalHttp();
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (!Util.isEmpty(t)) {
					L.d("loadUrl---->" + t);
					Context context = mContext.get();
					if (context == null) {
						L.d("资源已经被释放!");
						return;
					}
					try {
						JSONObject json = new JSONObject(t);
						// The in-memory list changes as soon as the body parses, even if writing
						// the file below then fails.
						mUrlVersion = json.getInt("version");
						mUrlJson = json;
					} catch (JSONException e) {
						L.w(e.getMessage(), e);
						return;
					}
					File dir = context.getDir(MARKET_URL_DIR,
							Context.MODE_PRIVATE);
					File jsonFile = new File(dir, MARKET_URL_FILE);
					if (jsonFile.exists()) {
						jsonFile.delete();
					}
					try {
						FileWriter writer = new FileWriter(jsonFile);
						writer.write(t);
						writer.close();
					} catch (Exception e) {
						L.w(e.getMessage(), e);
					}
				}
			}
		});
	}
	
	@Override
	public String getShemeFlag() {
		return MARKET_SCHEME;
	}

	@Override
	public Object getUrlSpan(String shopSortId, String shopName) {
		UrlTextClickSpan span = null;
		try {
			Context context = mContext.get();
			if (context != null) {
				// The sort id is 1-based: "3" selects datas[2]. A non-numeric or out-of-range id
				// throws, is logged, and the method returns null.
				int id = Integer.parseInt(shopSortId);
				JSONArray array = mUrlJson.getJSONArray("datas");
				JSONObject json = array.getJSONObject(id - 1);
				String url = json.getString("url");
				String market = json.getString("market");

				String mChannel = MMCUtil.getMetaData(context, "MMC_MARKET_CHANNEL");
				// The channel from the manifest meta-data is added, for example "?channel=x".
				if (mChannel != null) {
					url += "?channel=" + mChannel;
				} else {
					L.w("请在Manifest添加MMC_MARKET_CHANNEL");
				}
				span = new UrlTextClickSpan(url, market, shopName, context);
			}
		} catch (Exception e) {
			L.e(e.getMessage(), e);
		}
		return span;
	}

	private static class UrlTextClickSpan extends ClickableSpan {
		String url;
		String market;
		String name;
		Context context;

		public UrlTextClickSpan(String url, String market, String name, Context context) {
			this.url = url;
			this.market = market;
			this.name = name;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			// Tries the market link first, using the shop activity in this app if its class loads
			// and otherwise any resolving activity with that class name. If that fails it tries a
			// system browser on url, then WebBrowserActivity. Each click is logged as a
			// "kaiyun_shop" event with the name, or "SDK" when the name is empty.
			Context context = widget.getContext();
			if (context != null) {
				boolean startSuccess = false;
				if (!Util.isEmpty(market)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(market));
					try {
						Class.forName(LINGJI_MARKET_CLASS);
						intent.setClassName(context, LINGJI_MARKET_CLASS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						startSuccess = true;
					} catch (ClassNotFoundException e1) {
						PackageManager mPackageManager = context.getPackageManager();
						List<ResolveInfo> activities = mPackageManager
								.queryIntentActivities(intent, 0);
						if (activities != null && !activities.isEmpty()) {
							for (ResolveInfo r : activities) {
								if (LINGJI_MARKET_CLASS.equals(r.activityInfo.name)) {
									intent.setClassName(r.activityInfo.packageName,
											r.activityInfo.name);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
									startSuccess = true;
									break;
								}
							}
						}
					}
				}

				if (!startSuccess) {
					startSuccess = MMCUtil.goSystemBrowser(context, url);
				}
				if (!startSuccess) {
					WebBrowserActivity.goBrowser(context, url);
				}

				if (Util.isEmpty(name)) {
					name = "SDK";
				}

				MobclickAgent.onEvent(context, "kaiyun_shop", name);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(
					R.color.oms_mmc_link_color));
			ds.setUnderlineText(true);
		}
	}
}
