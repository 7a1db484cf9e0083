/*
 * Turns charm links in text into clickable spans that open a charm screen in this app, in a gm or
 * mm charm app, or in a plug-in, and also opens the charm home screen. The constructor queries
 * every activity with the QINGFU category and files each one under one of four keys in a static
 * map. All spans share that map, and each construction replaces it. On click, a span takes the
 * first intent present in the order self, mm, gm, plug, fills it with extras derived from the
 * charm id, and starts it. gm apps without their own charm page, and any failure, go to
 * MMCUtil.goMark for the gm or cn charm package.
 */
package oms.mmc.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.R;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.PackageUtil;
import oms.mmc.util.Util;

/**
 * 逻辑
 * 1.gm应用 (isGMApp()) 
 * 回调:gmIntent
 * 
 * 2.当前应用与符咒应用包名都包含mmpay
 * 回调:mmIntent
 * 
 * 3.其它插件
 * 回调:plugIntent
 * 
 * 4.自身包含符咒页面 回调:selfIntent
 *
 */

public class FuZhouUrlManager extends BaseUrlManager {

	static final String FUZHOU_QINGACTIVITY = "oms.mmc.fu.QingActivity";
	static final String FUZHOU_QINGACTIVITY2 = "oms.mmc.fu.core.ui.FyLingFuActivity";
	static final String FUZHOU_QINGACTIVITY3 = "oms.mmc.fu.ui.FyLingFuActivity";

	static final String FUZHOU_PACKAGENAME_CN = "oms.mmc.fu";
	static final String FUZHOU_PACKAGENAME_GM = "oms.mmc.fortunetelling.gmpay.fu";
	
	static final String FUZHOU_SCHEME = "F";
	
	static final String QINGFU_CATEGORY = "oms.mmc.intent.category.QINGFU";

	static final String HOMEFU_CATEGORY = "oms.mmc.intent.category.HOMEFU";
	private PackageManager mPackageManager;
	/**
	 * Static and rebuilt by each constructor, so spans read whatever the most recent
	 * FuZhouUrlManager found. Keys are the INTENT_* constants.
	 */
	private static Map<String,Intent> mapIntent;
	private Context mContext;
	
	static final String INTENT_SELF = "selfIntent";
	static final String INTENT_GM = "gmIntent";
	static final String INTENT_MM = "mmIntent";
	static final String INTENT_PLUG = "plugIntent";
	public FuZhouUrlManager(Context context){
		mPackageManager = context.getPackageManager();
		mContext = context;
		Intent intentFuYun = new Intent(Intent.ACTION_MAIN);
		intentFuYun.addCategory(QINGFU_CATEGORY);
		List<ResolveInfo> listInfo = mPackageManager.queryIntentActivities(intentFuYun, 0);
		mapIntent = new HashMap<String, Intent>();

		// Each slot keeps only the last activity filed under it, because put replaces earlier
		// entries.
		for (ResolveInfo myResolveInfo : listInfo) {
			String     pakageName    = myResolveInfo.activityInfo.packageName;
			String     appName       = myResolveInfo.loadLabel(mPackageManager).toString();
			String     lunchActivity = myResolveInfo.activityInfo.name;
			String selfPackagName = context.getPackageName();
			// The self entry does not skip the checks below, so this app's own charm activity is
			// also filed under gm, mm or plug.
			if (pakageName.equals(selfPackagName) && (lunchActivity.equals(FUZHOU_QINGACTIVITY)||lunchActivity.equals(FUZHOU_QINGACTIVITY2) || lunchActivity.equals(FUZHOU_QINGACTIVITY3))) {
				//当前应用 符咒 统一回调方法
				L.i(INTENT_SELF);
				Intent self = new Intent();
				self.setClassName(pakageName, lunchActivity);	
				mapIntent.put(INTENT_SELF, self);
			}
			//当前应用  获取 gmIntent，按国家判断
			if(isGMApp(context)){  
				L.i(INTENT_GM);
				Intent gmIntent = new Intent();
				gmIntent.setClassName(pakageName, lunchActivity);
				mapIntent.put(INTENT_GM, gmIntent);
				continue;
			}
			
			//当前应用  获取 mmIntent
			if (pakageName.contains("mmpay")&&selfPackagName.contains("mmpay")) {
				L.i(INTENT_MM);
				Intent mmIntent = new Intent();
				mmIntent.setClassName(pakageName, lunchActivity);
				mapIntent.put(INTENT_MM, mmIntent);
				continue;
			}
			
			//插件 符咒 统一回调方法
			L.i(INTENT_PLUG);
			Intent plugIntent = new Intent();
			plugIntent.setClassName(pakageName, lunchActivity);
			mapIntent.put(INTENT_PLUG, plugIntent);

		}
	}

	/**生成符咒链接的点击span*/
	@Override
	public Object getUrlSpan(String id, String text) {
		// The span keeps this manager's context for link coloring, while onClick uses the clicked
		// view's context.
		return new FuTextClickSpan(id,text,mContext);
	}
	
	private static class FuTextClickSpan extends ClickableSpan{
		String fuzhouId;
		String fuzhouName;
		Context context;
		public FuTextClickSpan(String id,String fuzhouName,Context context) {
			this.fuzhouId = id;
			this.fuzhouName = fuzhouName;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			// Launching uses the view's context, so the Activity that hosts the text starts the
			// charm screen.
			final Context context = widget.getContext();
			L.i("F===="+fuzhouId+" fuzhouName: "+fuzhouName);
			if (context == null) {
				return;
			}
			try {
				Intent intent = null;
				//先获取"自己"
				intent = mapIntent.get(INTENT_SELF);
				
				// Without a self charm page, a gm app (package name with .gm or _gm, or a non-zero
				// country code) goes to goMark for the gm charm package instead of using any other
				// slot.
				if (intent == null) {
					//自己 是gm包名
					if (context.getPackageName().contains(".gm")||isGMApp(context)) {
						MMCUtil.goMark(context, FUZHOU_PACKAGENAME_GM);
						return;
					}

					//自己 是_gm包名
					else if(context.getPackageName().contains("_gm")||isGMApp(context)){
						MMCUtil.goMark(context,FUZHOU_PACKAGENAME_GM);
						return;
					}
				}

				// Fallback order is mm, then gm, then plug.
				if (intent == null) {
					intent = mapIntent.get(INTENT_MM);
					L.i(INTENT_MM);
				}

				if (intent == null) {
					intent = mapIntent.get(INTENT_GM);
					L.i(INTENT_GM);
				}

				if (intent == null) {
					intent = mapIntent.get(INTENT_PLUG);
					L.i(INTENT_PLUG);
				}

				PackageManager mPackageManager = context.getPackageManager();
				ApplicationInfo ai = mPackageManager.getApplicationInfo(context.getPackageName(), 0);
				String  appNam = mPackageManager.getApplicationLabel(ai).toString();
				Bundle bundle = new Bundle();
				bundle.putString("appname", appNam);
				bundle.putString("title", fuzhouName);

				// fuzhouId must be numeric; a parse failure, or no intent in the map, lands in the
				// catch and opens the charm app's market page (gm or cn, as this app is).
				int FuID = Integer.parseInt(fuzhouId);
				boolean isTianshi = true;
				// makeId sees the id before 30 is subtracted. For example, id 33 gives ext_data 5
				// and ext_data_1 6, then istianshi false and position 2.
				int[] flags = makeId(FuID);
				if (FuID > 30) {
					isTianshi = false;
					FuID -= 30;
				}
				bundle.putInt("ext_data", flags[0]);
				bundle.putInt("ext_data_1", flags[1]);
				bundle.putInt("ext_flag", 1);
				bundle.putString("appsource", context.getClass().getName());
				bundle.putInt("position", FuID-1);
				bundle.putInt("hushenposition", FuID-1);
				bundle.putString("subject", fuzhouName);
				bundle.putBoolean("istianshi", isTianshi);


				intent.putExtras(bundle);
				// An empty name is reported to analytics as SDK, while the bundle keeps the
				// original name.
				if (Util.isEmpty(fuzhouName)) {
					fuzhouName = "SDK";
				}
				MobclickAgent.onEvent(context, "kaiyun_qingfu", fuzhouName);
				context.startActivity(intent);

			} catch (Exception e) {
				// A gmpay or _gm package name, or a non-zero country code, selects the gm charm
				// package; otherwise the cn one is used.
				MMCUtil.goMark(context, isGMApp(context, context.getPackageName()) ? FUZHOU_PACKAGENAME_GM : FUZHOU_PACKAGENAME_CN);
			}
		}

		/**根据符咒id计算分类(ext_data)和分类内的位置(ext_data_1)*/
		private int[] makeId(int FuID) {
			// Starts at {1, 0}, which is also the result for any id outside 1..52.
			int extFlag = 1;
			int position = 0;
			// Ids map to a category and a zero-based offset by range; e.g. 15 falls in 11..17 and
			// gives {2, 4}.
			if (FuID >= 1 && FuID<=10) {
				extFlag = 1;
				position = FuID-1;
			}

			if (FuID >= 11 && FuID<=17) {
				extFlag = 2;
				position = FuID-11;
			}
			if (FuID >= 18 && FuID<=20) {
				extFlag = 3;
				position = FuID-18;
			}
			if (FuID >= 21 && FuID<=26) {
				extFlag = 4;
				position = FuID-21;
			}
			if (FuID >= 27 && FuID<=34) {
				extFlag = 5;
				position = FuID-27;
			}
			if (FuID >= 35 && FuID<=36) {
				extFlag = 6;
				position = FuID-35;
			}
			if (FuID == 37) {
				extFlag = 7;
				position = FuID-37;
			}
			if (FuID >= 38 && FuID<=39) {
				extFlag = 8;
				position = FuID-38;
			}
			if (FuID >= 40 && FuID<=51) {
				extFlag = 9;
				position = FuID-40;
			}
			
			// 52 is placed in category 7 at position 1, right after id 37.
			if (FuID == 52) {
				extFlag = 7;
				position = 1;
			}

			return new int[]{extFlag,position};
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Takes the link color from the stored context's resources and adds an underline.
			ds.setColor(context.getResources().getColor(R.color.oms_mmc_link_color));
			ds.setUnderlineText(true);
		}
	}
	
	@Override
	public String getShemeFlag() {
		return FUZHOU_SCHEME;
	}

	public static void goGMFuZhou(Context context){
		// Tries to open the gm charm app and calls goMark only when that fails.
		boolean isSuc = PackageUtil.openApplication(context, FUZHOU_PACKAGENAME_GM);
		if (!isSuc) {
			MMCUtil.goMark(context, FUZHOU_PACKAGENAME_GM);
		}
	}
	
	public static void goFuZhouHome(final Context context){
		String pack = context.getPackageName();
		// The caller counts as gm by package name or country code. A HOMEFU activity is used only
		// when its own package gives the same answer, and the first such activity is started.
		boolean isgm = isGMApp(context,pack);
		PackageManager pm = context.getPackageManager();
		Intent intentFuYun = new Intent(Intent.ACTION_MAIN);
		intentFuYun.addCategory(HOMEFU_CATEGORY);
		List<ResolveInfo> listInfo = pm.queryIntentActivities(intentFuYun, 0);

		if (listInfo != null && !listInfo.isEmpty()) {
			for (ResolveInfo myResolveInfo : listInfo) {
				String     pakageName    = myResolveInfo.activityInfo.packageName;
				boolean gm = isGMApp(context,pakageName);
				if (isgm && gm) { //都是gm
					String lunchActivity = myResolveInfo.activityInfo.name;
					Intent cnIntent = new Intent();
					cnIntent.setClassName(pakageName, lunchActivity);	
					cnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(cnIntent);
					return;
				}else if (!isgm && !gm){
					String lunchActivity = myResolveInfo.activityInfo.name;
					Intent cnIntent = new Intent();
					cnIntent.setClassName(pakageName, lunchActivity);	
					cnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(cnIntent);
					return;
				}
			}
		}
		// When no HOMEFU activity matches, the fallback chooses gm or cn by country code alone. It
		// launches the app if there is a launch intent, and otherwise calls goMark.
		if (isGMApp(context)) {

			Intent launchIntent = PackageUtil.getAppLaunchIntent(context, FUZHOU_PACKAGENAME_GM);
			if (launchIntent == null) {
				MMCUtil.goMark(context, FUZHOU_PACKAGENAME_GM);
			}else {
				context.startActivity(launchIntent);
			}
		}else {
			Intent launchIntent = PackageUtil.getAppLaunchIntent(context, FUZHOU_PACKAGENAME_CN);
			if (launchIntent == null) {
				MMCUtil.goMark(context, FUZHOU_PACKAGENAME_CN);
			}else {
				context.startActivity(launchIntent);
			}
		}

	}
	
	private static boolean isGMApp(Context context,String packName) {
		// Any non-zero country code makes every package count as gm, whatever its name.
		if (packName.contains("gmpay")||packName.contains("_gm")||MMCUtil.getCountryCode(context) != 0) {
			return true;
		}else {
			return false;
		}
	}
	
	private static boolean isGMApp(Context context) {
		return MMCUtil.getCountryCode(context) != 0;
	}
}
