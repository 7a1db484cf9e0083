/*
 * Static getters and setters that keep app flags and counters in two SharedPreferences stores. The
 * payment, wallpaper, riddle, push, music, notify-time and greeting-message keys live in the
 * private file named by SHAREPRED_NAME. The review, minute-timing and use-count keys live in the
 * default shared preferences, so neither group can see the other's keys. Every setter calls
 * commit, which writes before returning, and every getter supplies its own default for a missing
 * key.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class SharedPreferencesUtils {
	/**
	 * Name of the private file used by every method that calls getSharedPreferences; the methods
	 * from setIsEnablePinLun onward use the default file instead.
	 */
	public final static String SHAREPRED_NAME = "fulaizhuanyun_setting";
	public final static String PUSH_ENABLE = "local_push_enable";
	public final static String MUSIC_ENABLE = "music_enable";
	
	private final static String LAST_TIME_KEY = "last_notify_time";
	/**
	 * Total number of wallpapers allowed; getUnlockWallpaperCount subtracts the already-unlocked
	 * count from it to get the number remaining.
	 */
	private final static String UNLOCK_WALLPAPER_COUNT = "unlock_wallpaper_count";//可以解锁的壁纸数量
	private final static String ALREADY_UNLOCK_WALLPAPER_COUNT = "already_unlock_wallpaper_count";//已经解锁的壁纸数量
	private final static String IS_PAY_KEY = "is_pay";//是否付费了
	private final static String INIT_PAY_STATE_CN = "init_pay_state_cn";//国内是否初始化过付费状态
	private final static String INIT_PAY_STATE_OTHER = "init_pay_state_other";//国外是否初始化过付费状态
	private final static String RIDDLE_CLEARANCE_NUMBER = "riddle_clearance_number";//上次通关的关数
	private final static String LIVEWALLPAPER_PATH = "livewallpaper_path";//上次设置为桌面壁纸的路径
	private final static String ZHUFU_DUANXIN_ID = "zhufu_duanxin_id";//祝福短信选择项ID

	/**
	 * 获取应用是否接受推送
	 * @param context
	 * @return
	 */
	public static boolean isEnablePush(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
		// A missing key counts as enabled, so push stays on until setEnablePush is called with
		// false.
		return mSharedPreferences.getBoolean(PUSH_ENABLE, true);
	}
	/**
	 * 设置是否接受推送
	 * @param context
	 * @param pushEnable
	 */
	public static void setEnablePush(Context context,boolean pushEnable){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
		mSharedPreferences.edit().putBoolean(PUSH_ENABLE, pushEnable).commit();
	}
	 /**
     * 获取是否开启音乐
     * @param context
     * @return
     */
    public static boolean isEnableMusic(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
        // Music is likewise on when nothing has been stored.
        return mSharedPreferences.getBoolean(MUSIC_ENABLE, true);
    }
    /**
     * 设置是否开启音乐
     * @param context
     * @param pushEnable
     */
    public static void setEnableMusic(Context context,boolean pushEnable){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean(MUSIC_ENABLE, pushEnable).commit();
    }
    
    
    /**
     * 获取上次时间
     * @param context
     * @return
     */
    public static long getLastTime(Context context) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	// -1 means no time has been saved yet; the unit is whatever the caller stores.
    	return mSharedPreferences.getLong(LAST_TIME_KEY, -1);
    }
    /**
     * 设置上次时间
     * @param context
     * @param lastTime
     */
    public static void setLastTime(Context context,long lastTime){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putLong(LAST_TIME_KEY, lastTime).commit();
    }
    
    /**
     * 设置可以解锁的壁纸数量
     * @param count
     */
    public static void setUnlockWallpaperCount(Context context, int count) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	// Stores the total allowed, not the remaining number; the remaining number is worked out
    	// on each read.
    	mSharedPreferences.edit().putInt(UNLOCK_WALLPAPER_COUNT, count).commit();
	}
    
    /**
     * 已解锁壁纸数量加一,在解锁壁纸的时候调用
     * @param context
     */
    public static void updateUnlockWallpaperCount(Context context) {
    	// Reads the already-unlocked count and writes it back plus one; when the key is missing,
    	// it stores 1.
    	int alreadyUnlockWallpaperCount = getAlreadyUnlockWallpaperCount(context);
    	int newCount = alreadyUnlockWallpaperCount+1;
    	setAlreadyUnlockWallpaperCount(context,newCount);
	}
    
    /**
     * 获取剩余可以解锁的壁纸数量
     * @param context
     */
    public static int getUnlockWallpaperCount(Context context) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	int unlockWallpaperCount = mSharedPreferences.getInt(UNLOCK_WALLPAPER_COUNT, 0);
    	//减去已经解锁的壁纸数量
    	int alreadyUnlockWallpaperCount = getAlreadyUnlockWallpaperCount(context);
    	// The result can go negative: with 3 allowed and 5 already unlocked it returns -2, and
    	// with both keys missing it returns 0.
    	return unlockWallpaperCount - alreadyUnlockWallpaperCount;
	}
    
    /**
     * 设置已经解锁了多少个壁纸
     * @param count
     */
    public static void setAlreadyUnlockWallpaperCount(Context context, int count) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putInt(ALREADY_UNLOCK_WALLPAPER_COUNT, count).commit();
	}
    
    /**
     * 获取已经解锁了多少个壁纸
     * @param context
     */
    public static int getAlreadyUnlockWallpaperCount(Context context) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	return mSharedPreferences.getInt(ALREADY_UNLOCK_WALLPAPER_COUNT, 0);
	}
    
    /**
     * 设置是否交过服务费
     * @param context
     * @param isPay
     */
    public static void setIsPay(Context context,boolean isPay){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putBoolean(IS_PAY_KEY, isPay).commit();
    }
    
    public static boolean isPay(Context context){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	// Defaults to false, so a fresh install counts as unpaid.
    	return mSharedPreferences.getBoolean(IS_PAY_KEY, false);
    }
    /**
     * 设置国内版本是否初始化过付费状态
     * @param context
     * @param isInit
     */
    public static void setInitCNPayState(Context context,boolean isInit){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putBoolean(INIT_PAY_STATE_CN, isInit).commit();
    }
    
    /**
     * 获取国内版本是否初始化过付费状态
     * @param context
     * @return
     */
    public static boolean getInitCNPayState(Context context){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	// The domestic and foreign init flags are separate keys, and each reads false until it is
    	// set.
    	return mSharedPreferences.getBoolean(INIT_PAY_STATE_CN, false);
    }
    /**
     * 设置国外版本是否初始化过付费状态
     * @param context
     * @param isInit
     */
    public static void setInitOtherPayState(Context context,boolean isInit){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putBoolean(INIT_PAY_STATE_OTHER, isInit).commit();
    }
    
    /**
     * 获取国外版本是否初始化过付费状态
     * @param context
     * @return
     */
    public static boolean getInitOtherPayState(Context context){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	return mSharedPreferences.getBoolean(INIT_PAY_STATE_OTHER, false);
    }
    
    /**
     * 保存通关关数
     * @param context
     * @param number
     */
    public static void setRiddleClearanceNumber(Context context, int number) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putInt(RIDDLE_CLEARANCE_NUMBER, number).commit();
	}
    
    /**
     * 获取通关关数
     * @param context
     * @return
     */
    public static int getRiddleClearanceNumber(Context context) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	// Returns 0 when no value has been saved.
    	return mSharedPreferences.getInt(RIDDLE_CLEARANCE_NUMBER, 0);
	}
    
    /**
     * 保存设置为桌面壁纸的路径
     * @param context
     * @param picturePath
     */
    public static void setLiveWallpapaerPicturePath(Context context, String picturePath) {
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putString(LIVEWALLPAPER_PATH, picturePath).commit();
	}
    /**
     * 获取桌面壁纸路径
     * @param context
     * @return
     */
	public static String getLiveWallpapaerPicturePath(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	// Returns null when no path has been saved.
    	return mSharedPreferences.getString(LIVEWALLPAPER_PATH, null);
	}
	/**
	 * 设置祝福短信选择项ID
	 * @param context
	 * @param id
	 */
	public static void setZhufuDuanxinId(Context context, String id){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	mSharedPreferences.edit().putString(ZHUFU_DUANXIN_ID, id).commit();
	}
	/**
	 * 获取祝福短信选择项ID(默认8)
	 * @param context
	 * @return
	 */
	public static String getZhufuDuanxinId(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SHAREPRED_NAME, Context.MODE_PRIVATE);
    	// Returns the string "8" when no choice has been saved; the value is kept as a String, so
    	// callers compare or parse it themselves.
    	return mSharedPreferences.getString(ZHUFU_DUANXIN_ID, "8");
	}
    
	
	/*********
	 * 设置是否启用评论模块
	 * @param context
	 * @param isEnable
	 */
	public static void setIsEnablePinLun(Context context, boolean isEnable){
		// Written to the default shared preferences, not to the SHAREPRED_NAME file, so the
		// getters above never see the qi_fu_ keys.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("qi_fu_is_enable_pinlun", isEnable);
		editor.commit();
	}
	
	public static boolean getIsEnablePinLun(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The review module stays off until it is enabled.
		return preferences.getBoolean("qi_fu_is_enable_pinlun", false);
	}
	/**
	 * 是否已经评论
	 * @param context
	 * @param isPinlun
	 */
	public static void setIsPinLun(Context context, boolean isPinlun){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("qi_fu_is_pinlun", isPinlun);
		editor.commit();
	}
	
	public static boolean getIsPinlun(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stays false until setIsPinLun(true) is called, which judgeIsPinLun also does.
		return preferences.getBoolean("qi_fu_is_pinlun", false);
	}
	/**
	 * 是否使用分钟计时
	 * @param context
	 * @param useMinute
	 */
	public static void setUseMinute(Context context, boolean useMinute){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("qi_fu_use_minute", useMinute);
		editor.commit();
	}
	
	public static boolean getUseMinute(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Minute timing is on by default.
		return preferences.getBoolean("qi_fu_use_minute", true);
	}
	/**
	 *是否使用评论 
	 * @param context
	 * @param isUsePinlun
	 */
	public static void setIsUsePinLun(Context context, boolean isUsePinlun){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("qi_fu_is_shi_yong_pinlun", isUsePinlun);
		editor.commit();
	}
	
	public static boolean getIsUsePinlun(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, whereas the review-enabled flag defaults to false.
		return preferences.getBoolean("qi_fu_is_shi_yong_pinlun", true);
	}
	
	/**
	 * 延迟显示出来
	 * @param context
	 * @param isShow
	 */
	public static void setIsLongToPinlun(Context context, boolean isShow){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("is_long_time_to_show", isShow);
		editor.commit();
	}
	
	public static boolean getIsLongToPinlun(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false.
		return preferences.getBoolean("is_long_time_to_show", false);
	}
	
	/**
	 * 使用次数加一
	 * @param context
	 */
	public static void addUseSoftTimes(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the current count (0 when missing) and writes it back plus one; for example, 4
		// becomes 5.
		int times = preferences.getInt("watch_times", 0);
		times++;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("watch_times", times);
		editor.commit();
	}
	
	public static void clearUseSoftTimes(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Writes 0 rather than removing the key, so getUseSoftTimes returns 0 in either case.
		editor.putInt("watch_times", 0);
		editor.commit();
	}
	
	public static int getUseSoftTimes(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt("watch_times", 0);
	}
	/**
	 * 判断是否是好评了,并做以相关操作
	 * @param haopinStartTime 点好评的开始时间
	 * @return 0 未开始好评, 1 已经好评, 2 时间不足
	 */
	public static int judgeIsPinLun(Context context, Date haopinStartTime){
		// Starts at 1, so only the null case and the too-early case need to change it.
		int result = 1;
		if(null != haopinStartTime){//已经开始尝试去做好评
			Date haopinEnd = new Date();
			// Elapsed milliseconds since the start time. At 30 seconds or more the review is
			// recorded and 1 is returned: a start 45000 ms ago stores true and returns 1, while a
			// start 10000 ms ago returns 2 and stores nothing.
			if(haopinEnd.getTime() - haopinStartTime.getTime()>=30*1000){//标记为已经好评
				SharedPreferencesUtils.setIsPinLun(context, true);
			}else{
				result = 2;
			}
		}else{
			// No start time means the review was never begun, so nothing is stored.
			result = 0;
		}
		return result;
	}
	
	
}
