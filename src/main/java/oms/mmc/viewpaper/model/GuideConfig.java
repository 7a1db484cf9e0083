/*
 * Process-wide guide-page settings: a lazily created instance holds the image arrays, dot images,
 * info background, load flag and app key. Static helpers keep a first-run flag in the default
 * SharedPreferences and start ViewPagerActivity. getGuideImage and getAppKey throw
 * NullPointerException while their value is unset, so setGuideImage and setAppkey must be called
 * before those are read.
 */
package oms.mmc.viewpaper.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import oms.mmc.viewpaper.viewpager.ViewPagerActivity;

/**
 * 引导页 初始化配置
 *
 */
public class GuideConfig {

	/** 引导页的SharedPreFerences action */
	static String ACTION_FIRST_KEY = "action_first_key";
	
	/** 引导页 图片资源 */
	private int[] IMAGES;
	/** 底部点的图片 */
	private int[] POINTS;
	/** 信息bg的图片资源 */
	private int adInfoBg;
	/** 最后页面是否加载引导图页面 */
	private boolean isLoadGuide;
	/** AppKey */
	private String appKey;
	static GuideConfig current;
	
	/**
	 * Created on the first call and then kept for the life of the process.
	 */
	public static GuideConfig getIntance() {
		if (current == null) {
			current = new GuideConfig();
		}
		return current;
	}
	
	/** 设置引导页图片 */
	public void setGuideImage(int[] nImage) {
		IMAGES = nImage;
	}
	
	public String getAppKey() {
		if (appKey == null) {
			throw new NullPointerException("请设置Appkey!!");
		}
		return appKey;
	}
	
	public void setAppkey(String nAppkey) {
		appKey = nAppkey;
	}
	
	public void setAdInfoBg(int nAdInfoBg) {
		adInfoBg = nAdInfoBg;
	}
	
	public int getAdInfoBg() {
		return adInfoBg;
	}
	
	/** 获取引导页图片 */
	public int[] getGuideImage() {
		if (IMAGES == null) {
			throw new NullPointerException("请设置引导图的图片数组！");
		}
		return IMAGES;
	}
	
	/** 设置点的图片 */
	public void setPointImage(int[] nPoint) {
		POINTS = nPoint;
	}
	
	/** 获取点的图片 */
	public int[] getPointImage() {
		return POINTS;
	}
	
	/** 是否加载引导图 */
	public void setIsLoadGuide(boolean nIsLoadGuide) {
		isLoadGuide = nIsLoadGuide;
	}
	
	/** 是否加载引导图 */
	public boolean getIsLoadGuide() {
		return isLoadGuide;
	}
	
	/**
	 * 是否是 第一次安装
	 * */
	public static boolean isFirstAction(Context ctx) {
		// Returns the stored flag, which is false until setNotFirst writes true; false therefore
		// means the guide has not yet been marked as seen.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean(ACTION_FIRST_KEY, false);
	}
	
	/**
	 * 不是第一次安装
	 * */
	public static void setNotFirst(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// commit writes synchronously, so the flag is stored before this returns.
		sp.edit().putBoolean(ACTION_FIRST_KEY, true).commit();
	}
	
	public void startGuideActivity(Context context){
		// Any failure to start, such as ViewPagerActivity missing from the manifest, is rethrown
		// as NullPointerException with a registration hint.
		try {
			Intent intent = new Intent(context,ViewPagerActivity.class);
			context.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
			throw new NullPointerException("请在Mainfest.xml 注册声明  oms.mmc.viewpaper.viewpager.ViewPagerActivity");
		}
	}
}
