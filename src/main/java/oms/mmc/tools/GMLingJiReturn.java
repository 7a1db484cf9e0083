/*
 * Sends the user from this app back to the client in RETURN_PACKAGE when back is pressed, and runs
 * an interstitial ad along that flow. onBack asks getReturnActivityName for the client's catalogue
 * activity and getSortIdFromPackageName for this app's sort id, then starts that activity with the
 * id as the "SortID" extra. onKeyDown passes only the back key to onBack. The ad is built in the
 * constructor or later in showMMCInterstitialAds, and onCreate loads it only if it already exists
 * and the app is not a flow app.
 */
package oms.mmc.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import oms.mmc.ad.AdsHelper;
import oms.mmc.ad.MMCInterstitialAd;
import oms.mmc.ad.ads.AdmobInterstitial;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.Util;

/**
 * 返回灵机客户端（导流）
 */
public class GMLingJiReturn extends BaseLingJiReturn {

	/**
	 * The package that onBack launches and that isInstallLingJiMiaoXuan checks for.
	 */
	private static final String RETURN_PACKAGE = "oms.mmc.fortunetelling_gm2";
	/**
	 * 目前灵机应用包名第一段
	 */
	private static final String FORTUNETELLING_NAME = "oms.mmc.fortunetelling_gmpay.";

	/**
	 * 旧的灵机占卜，key 包名，value：联网使用的分类号
	 */
	private static final String[][] LINGJI_FORTUNETELLING_PACKAGE = {
			{ FORTUNETELLING_NAME + "hexagramssign", "1", },// 六爻
			{ FORTUNETELLING_NAME + "loverspair", "2", },// 情感合盘(老版本)
			{ FORTUNETELLING_NAME + "mentaltest", "3", },// 心理测试
			{ FORTUNETELLING_NAME + "fate", "5", },// 今日运势
			{ FORTUNETELLING_NAME + "tarot", "6", },// 塔罗占卜
			{ FORTUNETELLING_NAME + "measuringtools", "7", },// 姓名测试（老版本）
			{ FORTUNETELLING_NAME + "constellation", "8", },// 星座分析
	};

	/**
	 * 旧的灵机插件
	 */
	private static final String[][] PLUG_SPECIAL_PACKAGE = {
			{ "oms.mmc.fortunetelling.gmpay.lingdongziwei2", "5" },// 紫微斗数
			{ "oms.mmc.fortunetelling.gmpay.bazihehun", "2" },// 情感合盘
			{ "oms.mmc.fortunetelling.measuringtools.gmpay.nametest", "7" },// 姓名测试
			{ "oms.mmc.fortunetelling.gmpay.fu", "5" },// 批流年
			{ "oms.mmc.independent_gm.zhougong", "7" },// 周公解梦
			{ "oms.mmc.fortunetelling.gmpay.almanac2", "5" },
	};

	/**
	 * Builds the ad with placement "10" only when MMC_APPID is set and the app is not a flow app;
	 * otherwise mInterstitialAd stays null until showMMCInterstitialAds creates one.
	 */
	public GMLingJiReturn(Activity activity) {
		super(activity);
		String id = MMCUtil.getAppProperties(activity, "MMC_APPID");
		if (Util.isEmpty(id)) {
			Log.w("Return", "没有在app.properties里定义MMC_APPID!,请检查配置文件!");
		} else {
			if (!AdsHelper.getIsFlowApp(activity))
				mInterstitialAd = new MMCInterstitialAd(activity, "10", id);
		}
	}

	/**
	 * 准备返回的回调方法
	 */
	@Override
	protected void onConfig() {
		if (AdsHelper.getIsFlowApp(mActivity)) {
			// 不需要
		}
	}

	@Override
	public void showMogoInterstitialAds() {
	}

	private MMCInterstitialAd mInterstitialAd;

	private AdmobInterstitial admobInterstitial;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void showMMCInterstitialAds() {
		// If the constructor made no ad, one is built here with placement "9" instead; with no
		// MMC_APPID the method returns without loading anything.
		if (mInterstitialAd == null) {
			String id = MMCUtil.getAppProperties(mActivity, "MMC_APPID");
			if (Util.isEmpty(id)) {
				Log.w("Return", "没有在app.properties里定义MMC_APPID!,请检查配置文件!");
				return;
			} else {
				mInterstitialAd = new MMCInterstitialAd(mActivity, "9", id);
			}
		}
		mInterstitialAd.goLoadAd();
	}

	@Override
	public void onCreate() {
		MMCUtil.goNewLingjiAdShow(mActivity);
		if (!AdsHelper.getIsFlowApp(mActivity)) {
			// Loads only an ad the constructor made; one made later is loaded through goLoadAd in
			// showMMCInterstitialAds.
			if (mInterstitialAd != null)
				mInterstitialAd.loadAd();
		}
	}


	@Override
	public void onPause() {
	}


	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
	}

	// ///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returns true only when the catalogue activity was found and startActivity did not throw. In
	 * debug builds it only shows a toast and returns false, so the caller's own back handling
	 * runs.
	 */
	@Override
	public boolean onBack() {
		boolean flag = false;
		// debug 模式下不返回灵机
		if (L.Debug) {
			L.Toast("调试状态不返回灵机", mActivity);
		} else {
			String activity = getReturnActivityName();
			if (!Util.isEmpty(activity)) {
				String packagename = mActivity.getPackageName();
				int sortId = getSortIdFromPackageName(packagename);
				// A package found in neither table gives -1, and 0 is sent instead.
				if (sortId == -1) {
					sortId = 0;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("SortID", sortId);

				Intent intent = new Intent("android.intent.action.VIEW");

				ComponentName cn = new ComponentName(RETURN_PACKAGE, activity);
				intent.putExtras(bundle);
				intent.setComponent(cn);
				if (Util.hasEclair()) {
					// 无切换动画
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					mActivity.overridePendingTransition(0, 0);
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				// An activity that cannot be started throws here; the error is logged and flag
				// stays false.
				try {
					mActivity.startActivity(intent);
					flag = true;
				} catch (Exception e) {
					L.w(e.getMessage(), e);
				}
			}
		}
		return flag;
	}

	/**
	 * 获取灵机最新客户端的返回Activity name
	 * 
	 */
	private String getReturnActivityName() {
		// Returns the first activity whose name starts with "oms.mmc.fortunetelling" and ends with
		// "SplitCatalogue", or "" when the package is absent or nothing matches. name is cleared
		// on each miss, so a non-matching last entry is never returned.
		String name = "";
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = mActivity.getPackageManager();
			packageInfo = packageManager.getPackageInfo(RETURN_PACKAGE,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			L.d(e.getMessage(), e);
		}
		if (packageInfo != null) {
			for (int i = 0; i < packageInfo.activities.length; i++) {
				name = packageInfo.activities[i].name;
				if (name.endsWith("SplitCatalogue") && name.startsWith("oms.mmc.fortunetelling")) {
					break;
				} else {
					name = "";
				}
			}
		}
		return name;
	}

	/**
	 * 根据包名获取分类号
	 * 
	 * @param packagename
	 * @return 分类号，找不到时为-1
	 */
	private int getSortIdFromPackageName(String packagename) {
		// The first table matches by prefix, so "oms.mmc.fortunetelling_gmpay.tarot.x" gives 6.
		// The plug-in table is tried only after a miss, and it needs an exact match.
		int sortID = -1;
		for (int i = 0; i < LINGJI_FORTUNETELLING_PACKAGE.length; i++) {
			if (packagename.startsWith(LINGJI_FORTUNETELLING_PACKAGE[i][0])) {
				sortID = Integer.parseInt(LINGJI_FORTUNETELLING_PACKAGE[i][1]);
				break;
			}
		}
		if (sortID == -1) {
			for (int i = 0; i < PLUG_SPECIAL_PACKAGE.length; i++) {
				if (packagename.equals(PLUG_SPECIAL_PACKAGE[i][0])) {
					sortID = Integer.parseInt(PLUG_SPECIAL_PACKAGE[i][1]);
					break;
				}
			}
		}
		return sortID;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			b = onBack();
		} 
		return b;
	}

	/**
	 * The positive button finishes only this activity; any other button goes through
	 * onBackAndFinish.
	 */
	@Override
	protected boolean showThirdParty(Drawable iconDrawable) {
		return MMCUtil.showFacebookDialog(mActivity, iconDrawable,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// positive
							mActivity.finish();
						} else {
							// negative
							onBackAndFinish();
						}
					}
				});
	}

	@Override
	public boolean isInstallLingJiMiaoXuan() {
		PackageInfo info = getCurrentLingJiMiaoXuanPackageInfo(mActivity, new String[] { RETURN_PACKAGE });
		return info != null;
	}
}
