/*
 * Country-specific LingJiReturn that jumps back to the cn or mm LingJiMiaoXuan app, wires two
 * interstitial ad helpers into the Activity lifecycle, and uses the showWeiXinDialog dialog as the
 * third-party step. The Mogo helper is obtained in onConfig during the base constructor. The MMC
 * ad is created in this constructor for non-flow apps, or lazily on the first
 * showMMCInterstitialAds call. onBack derives a SortID from this app's package name and passes it
 * to the first LingJi package that starts.
 */
package oms.mmc.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import oms.mmc.ad.AdsHelper;
import oms.mmc.ad.MMCInterstitialAd;
import oms.mmc.ad.MogoInterstitialAds;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.PackageUtil;
import oms.mmc.util.Util;

/**
 * 国内版返回灵机妙选的逻辑
 */
@SuppressLint("NewApi")
public class CNLingJiReturn extends BaseLingJiReturn {

    // 灵机妙选包名：国内版, mm版
    private static final String[] LINGJIMIAOXUAN_PACKAGES = {
            LINGJIMIAOXUAN_CN_PACKAGE, LINGJIMIAOXUAN_MM_PACKAGE };

    /**
     * Created in the constructor for non-flow apps that have MMC_APPID, or lazily by
     * showMMCInterstitialAds. Stays null while MMC_APPID is missing.
     */
    private MMCInterstitialAd mInterstitialAd;
    /**
     * Set by onConfig during the base constructor. Because this field has no initializer, that
     * value is kept when the subclass's fields are initialized.
     */
    private MogoInterstitialAds mogoInterstitialAds;

    @Override
    public void showMogoInterstitialAds() {
        // Obtains the helper here if it is still null, so this method does not depend on onConfig
        // having run.
        if (mogoInterstitialAds == null) {
            L.i("mmcad", "mogoInterstitialAds is null");
            mogoInterstitialAds = MogoInterstitialAds.getInstance(mActivity);
        }
        mogoInterstitialAds.loadAdsAways(mActivity);
    }

    @Override
    public void showMMCInterstitialAds() {
        // The lazy path also covers flow apps, for which the constructor skipped creating the ad.
        // Without MMC_APPID nothing is shown.
        if (mInterstitialAd == null) {
            String appid = MMCUtil.getAppProperties(mActivity, "MMC_APPID");

            if (Util.isEmpty(appid)) {
                Log.w("Return", "没有在app.properties里定义MMC_APPID!,请检查配置文件!");
                return;
            }
            mInterstitialAd = new MMCInterstitialAd(mActivity, "9", appid);
        }
        mInterstitialAd.goLoadAd();
    }

    /**
     * 构造方法，必须传递Activity
     * 
     * @param activity
     *            当前的Activity
     */
    public CNLingJiReturn(Activity activity) {
        super(activity);
        String appid = MMCUtil.getAppProperties(activity, "MMC_APPID");
        if (Util.isEmpty(appid)) {
            Log.w("Return", "没有在app.properties里定义MMC_APPID!,请检查配置文件!");
        } else {
            // Flow apps get no interstitial here, and onCreate will not preload ads for them.
            if (AdsHelper.getIsFlowApp(activity) == false) {
                mInterstitialAd = new MMCInterstitialAd(activity, "9", appid);
            }
        }
    }

    /**
     * 配置Mogo
     */
    @Override
    protected void onConfig() {
        if (mogoInterstitialAds == null) {
            mogoInterstitialAds = MogoInterstitialAds.getInstance(mActivity);
        }
    }

    @Override
    public void onCreate() {
        // Preloads both interstitials only for non-flow apps, skipping any helper that was not
        // created.
        if (AdsHelper.getIsFlowApp(mActivity) == false) {
            if (mInterstitialAd != null) {
                mInterstitialAd.loadAd();
            }
            if (mogoInterstitialAds != null) {
                L.i("[mmcads]", "[test] mogointerstitia init!");
                mogoInterstitialAds.loadAds(mActivity);
            }
        }
    }

    /**
     * 需要在Activity的onPause()里调用
     */
    @Override
    public void onPause() {}

    /**
     * 需要在Activity的onResume()里调用
     */
    @Override
    public void onResume() {
        if (mogoInterstitialAds != null && mActivity != null) {
            // Points the Mogo helper at this Activity each time it returns to the foreground.
            mogoInterstitialAds.changedCurrent(mActivity);
        }
    }

    @Override
    public void onDestroy() {
        L.i("[mmcads], onDestroy()!");
        if (mogoInterstitialAds != null) {
            L.i("[mmcads], mogoInterstitialAds onDestroy!");
            mogoInterstitialAds.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mogoInterstitialAds != null) {
            L.i("[mmcads], mogoInterstitialAds onActivityResult!");
            mogoInterstitialAds.onActivityResult(mActivity, requestCode,
                    resultCode, data);
        }
    }

    @Override
    public boolean onBack() {
        boolean hasOverride = false;
        // Debug builds never leave for LingJi. Returning false makes onBackAndFinish just finish,
        // without suppressing the animation.
        if (L.Debug) {
            L.Toast("调试状态不返回灵机", mActivity);
        } else {
            String packagename = mActivity.getPackageName();
            int sortid = getSortIdFromPackageName(packagename);
            // Packages that match no known prefix (-1) are sent as SortID 0.
            if (sortid == -1) {
                sortid = 0; // 包名没有匹配时默认为0
            }
            PackageInfo mPackageInfo;
            Intent mIntent;
            // Tries the cn package, then the mm one. The first installed package whose activity
            // starts wins; a failed start is logged and the next package is tried.
            for (int i = 0; i < LINGJIMIAOXUAN_PACKAGES.length; i++) {
                mPackageInfo = PackageUtil.getPackageInfo(mActivity,
                        LINGJIMIAOXUAN_PACKAGES[i]);
                if (mPackageInfo != null) {
                    L.d("LingJiUtil", "跳转包名:" + LINGJIMIAOXUAN_PACKAGES[i]);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("SortID", sortid);
                    mIntent = new Intent("android.intent.action.VIEW");
                    ComponentName cn = new ComponentName(
                            LINGJIMIAOXUAN_PACKAGES[i],
                            "oms.mmc.fortunetelling.SplitCatalogue");
                    mIntent.putExtras(mBundle);
                    mIntent.setComponent(cn);
                    // From SDK 5 the launch animation is dropped through the flag and
                    // overridePendingTransition. Older versions get only the new-task flag.
                    if (Build.VERSION.SDK_INT > 4) {
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mActivity.overridePendingTransition(0, 0);
                    } else {
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    try {
                        mActivity.startActivity(mIntent);
                        return true;
                    } catch (Exception e) {
                        L.w(e.getMessage(), e);
                    }
                }
            }
        }
        // Still false here when debugging or when no LingJi package could be started.
        return hasOverride;
    }

    /**
     * Parallel arrays: the name at index i maps to the SortID at the same index, so both must keep
     * the same length and order. The value 4 does not appear in the list.
     */
    private static final String[] LINGJI_FORTUNETELLING_PACKAGE = { "hexagramssign",
            "loverspair", "mentaltest", "fate", "tarot",
            "measuringtools", "constellation", };
    private static final int[] LINGJI_FORTUNETELLING_TYPE = { 1, 2, 3, 5, 6, 7, 8 };

    /**
     * 根据包名获取sortid
     * 
     * @param packagename
     * @return sortid，没有匹配时返回-1
     */
    private int getSortIdFromPackageName(String packagename) {
        int id = -1;
        if (!Util.isEmpty(packagename)) {
            String base_start = "oms.mmc.fortunetelling.";
            for (int i = 0; i < LINGJI_FORTUNETELLING_TYPE.length; i++) {
                String temp = base_start + LINGJI_FORTUNETELLING_PACKAGE[i];
                // Prefix match where the first hit wins; e.g. oms.mmc.fortunetelling.fate.x
                // matches index 3 and returns 5.
                if (packagename.startsWith(temp)) {
                    return LINGJI_FORTUNETELLING_TYPE[i];
                }
            }
        }
        return id;
    }

    @Override
    public boolean isInstallLingJiMiaoXuan() {
        // Checks only the cn and mm names, unlike the base one-argument lookup, which also
        // includes gm.
        return getCurrentLingJiMiaoXuanPackageInfo(mActivity,
        		LINGJIMIAOXUAN_PACKAGES) != null;
    }

    @Override
    protected boolean showThirdParty(Drawable d) {
        // Buttons behave as in the rating dialog: positive only finishes, and any other button
        // goes through onBackAndFinish. The return value says whether the dialog appeared.
        return MMCUtil.showWeiXinDialog(
        		mActivity, 
        		d,
                
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mActivity.finish();
                        } else {
                            onBackAndFinish();
                        }
                    }
                }
        );
    }
}
