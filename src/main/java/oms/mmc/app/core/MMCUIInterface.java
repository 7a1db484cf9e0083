/*
 * Contract for controlling the views that frame a page: show flags with their request setters,
 * access to the top bar, bottom bar, ad view and bottom layout, a view lookup inside the frame,
 * the first-activity flag and an update check.
 */
package oms.mmc.app.core;

import android.view.View;
import android.view.ViewGroup;

import oms.mmc.widget.MMCAdView;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

public interface MMCUIInterface {

	/**
	 * 是否显示广告条
	 */
	public boolean isShowAdsView();
	
	/**
	 * 是否显示尺寸广告控件
	 */
	public boolean isShowAdsSizeView();
	
	/**
	 * 是否显示顶部条。 （请求）
	 */
	public boolean isShowTopView();
	
	/**
	 * 是否显示底部条  (请求)
	 */
	public boolean isShowBottomView();
	
	/**
	 * 是否是第一个Activity
	 */
	public boolean isFirstActivity();
	
	public void setFirstActivity(boolean first);

	public ViewGroup getBottomLayout();
	
	public View findViewById(int id);
	
	/**
	 * 获取广告条
	 */
	public MMCAdView getAdView();
	
	public MMCTopBarView getTopBarView();
	
	public MMCBottomBarView getBottomBarView();
	
	/**
	 * Each request records the choice, and in MMCUIController it also changes visibility at once
	 * if the view already exists.
	 */
	public void requestTopView(boolean hasTop);
	
	public void requestBottomView(boolean hasBottom);
	
	public void requestAds(boolean hasAds);
	
	public void requestAdsSize(boolean hasAds);
	
	/**
	 * 请求在顶部条浮动的布局，需在initContentView之前调用
	 */
	public void requestFloatTopView(boolean request);
	
	/**
	 * 检查更新
	 */
	public void requestCheckUpdate();
}
