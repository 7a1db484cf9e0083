/*
 * Keeps ad switches, counters and show times in one private SharedPreferences file, and decides
 * from them whether interstitial ads may be shown. The setters write booleans that the check
 * methods read back, while isEnableMogoAds reads the AD_TYPE entry of the app's manifest meta-data
 * instead. Callers record a show with saveLastInterstitialTime or saveLastMMCInterstitialTime so
 * that the time-window checks can see it. In flow mode the MMC check updates its own counters on
 * every call, so each call counts as an attempt.
 */
package oms.mmc.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import oms.mmc.util.DateUtil;
import oms.mmc.util.L;

public class AdsHelper {

    static final String KEY_ISENABLE_MOGO_AD = "is_enable_mogo_ad";
    static final String KEY_ISENABLE_AD = "is_enable_ad";
    static final String KEY_ADMOB_DAPING = "is_enable_admob";
    static final String KEY_ISENABLE_FLOW = "is_enable_flow";
    static final String KEY_INTERSTITIAL_LAST_SHOWTIME = "interstitial_lastshow_time";
    static final String KEY_LAST_SHOWTIME = "lastshow_time";
    static final String SHAREDPREF_FILENAME = "mmcinterstitialad";
    /**
     * Kept only in memory, so it starts false in each process; only saveLastMMCInterstitialTime
     * sets it.
     */
    private static boolean isMMCIntersitialAdsShowed = false;

    /**
     * Returns true when AD_TYPE is non-empty and is not NONE or NULL in any letter case. A missing
     * package or a null meta-data bundle throws inside the try, which yields false.
     */
    public static boolean isEnableMogoAds(Context context) {
        boolean isEnable = false;
        try{
            String metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("AD_TYPE");

            if (!TextUtils.isEmpty(metaData) &&
                    ! "NONE".equalsIgnoreCase(metaData) &&
                    !"NULL".equalsIgnoreCase(metaData)) {
                isEnable = true;
            }
        }catch(Exception e){

        }
        return isEnable;
    }

    public static void setEnableMMCAd(Activity activity, Boolean isEnable) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ISENABLE_AD, isEnable).commit();
    }
    
    public static void setFlowApp(Activity activity, Boolean isFlow) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ISENABLE_FLOW, isFlow).commit();
    }
    
    public static boolean getIsFlowApp(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
       return sp.getBoolean(KEY_ISENABLE_FLOW,false);
    }

    public static void setEnableMogoAd(Activity activity, Boolean isEnable) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ISENABLE_MOGO_AD, isEnable).commit();
    }

    public static boolean getIsEnableMMCAd(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ISENABLE_AD, false);
    }


    /**
     * Flow apps return the stored mogo switch. Other apps allow a show once two hours have passed
     * since saveLastInterstitialTime. For example, a show at 10:00 gives false at 11:59 and true
     * at 12:00. The default of 0 allows a show, and because of Math.abs a stored time up to two
     * hours in the future also blocks.
     */
    public static boolean isEnableInterstitialAd(Activity activity) {
        boolean isEnable = false;
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        boolean isFlow = getIsFlowApp(activity);
        if(isFlow)
            isEnable =  sp.getBoolean(KEY_ISENABLE_MOGO_AD, false);
        else{//>2h
            long now = System.currentTimeMillis();
            long lastShowTime = sp.getLong(KEY_INTERSTITIAL_LAST_SHOWTIME, 0);
            if (Math.abs(now - lastShowTime) < 1000 * 60 * 60 * 2) {
                L.d("未超过2小时，不显示首页插屏广告");
                isEnable = false;
            } else {
                isEnable = true;
            }
        }
        return isEnable;
    }

    public static boolean isEnableMMCInterstitialAd(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        // showCount is stored under the string returned here, so it starts again from 0 whenever
        // that string changes.
        String datatime = DateUtil.getFormatDateString();
        String KEY_ADDCOUNT = "add_count_key";
        int addCount = sp.getInt(KEY_ADDCOUNT, 0);
        int showCount = sp.getInt(datatime, 0);


        boolean isFlow = getIsFlowApp(activity);

        if (isFlow) {
            // Incremented before any check, so even refused calls advance the counter. Starting
            // from 0, call 1 is refused, even calls are refused, and calls 3, 5 and 7 return true.
            // After those three shows, showCount is 3 and every later call under the same date key
            // returns false.
            sp.edit().putInt(KEY_ADDCOUNT, ++addCount).commit();
            if(showCount >= 3){
                L.i("[MMCSDK]", "showCount > 3");
                return false;
            }

            if(addCount % 2 == 0){
                L.i("[MMCSDK]", "addCount IS FALSE");
                return false;
            }

            if(addCount == 1){
                L.i("[MMCSDK]","" + " adview addCount is  1 ");
                return false;
            }

            L.i("[MMCSDK]"," adview show ok ");
            sp.edit().putInt(datatime, ++showCount).commit();
            return true;

        }else{
            // When the stored MMC switch is true, this branch always returns false.
            boolean isEnable = getIsEnableMMCAd(activity);
            if (isEnable) {
                return false;
            }

            long now = System.currentTimeMillis();
            long first = sp.getLong("first_load_key", 0);
            // The first call only records its time and returns false. Calls within the next 24
            // hours are then refused by the check below.
            if (first == 0) {
                sp.edit().putLong("first_load_key", now).commit();
                L.d("首次运行不显示大屏广告");
                return false;
            }

            if(Math.abs(now - first) < 1000 * 60 * 60 * 24){
                L.d("未超过24小时，不显示大屏广告");
                return false;
            }

            // 防止12小时之内两次弹出大屏幕广告
            long lastShowTime = sp.getLong(KEY_LAST_SHOWTIME, 0);
            // The gap is measured from saveLastMMCInterstitialTime. If no show has been saved,
            // lastShowTime is 0 and the show is allowed.
            if (Math.abs(now - lastShowTime) < 1000 * 60 * 60 * 12) {
                L.d("两次请求广告未超过12小时，不显示广告");
                return false;
            } else {
                return true;
            }
        }
    }

    public static void saveLastMMCInterstitialTime(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_LAST_SHOWTIME, System.currentTimeMillis()).commit();
        // Only the MMC variant sets the in-memory flag; saveLastInterstitialTime does not.
        isMMCIntersitialAdsShowed = true;
    }
    
    public static void saveLastInterstitialTime(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(SHAREDPREF_FILENAME,
                Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_INTERSTITIAL_LAST_SHOWTIME, System.currentTimeMillis()).commit();
    }

    public static boolean isMMCIntersitialAdsShowed() {
        return isMMCIntersitialAdsShowed;
    }
}
