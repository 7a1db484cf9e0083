/*
 * Builds and manages the frame around an Activity's page: a base layout holding a top bar, a
 * bottom bar, two ad views and a container that receives the page. onCreate stores the Activity,
 * then initContentView inflates the base layout and places the page in it, so requestFloatTopView
 * only has an effect before that call. The show flags are stored and applied in initContentView,
 * and once the views exist the request methods also change them directly. Pause, resume and
 * destroy are passed on to the ad views, and resume and pause also tell XGPushManager that the
 * Activity started or stopped.
 */
package oms.mmc.app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;

import oms.mmc.R;
import oms.mmc.app.MMCApplication;
import oms.mmc.util.L;
import oms.mmc.util.Util;
import oms.mmc.widget.MMCAdSizeView;
import oms.mmc.widget.MMCAdView;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

/**
 * 管理UI的界面元素。拥有TopBar，BottomBar，Ads，以及容器
 * 
 */
@SuppressLint("NewApi")
public class MMCUIController implements MMCUIInterface {

	Activity mActivity;

	View mBaseContainerView;
	ViewGroup mContainerView;

	View mMainView; // 用户自定义的View
	MMCAdView mAdView;
	MMCAdSizeView mAdsSizeView;
	MMCTopBarView mTopBarView;
	MMCBottomBarView mBottomBarView;

	boolean isCheckUpdate = true;
	
	// 一些控制开关
	boolean isShowAdsView = true;
	boolean isShowAdsSizeView = true;
	boolean isShowTopView = true;
	boolean isShowBottomView = false;
	/** 是否为该程序的第一个的Activity */
	boolean isFirstActivity = false;
	/**
	 * Selects the float-top base layout, and is read only when initContentView runs.
	 */
	boolean isFloatTopView = false;

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;

		if (isFirstActivity) {
		}
	}

	public void initContentView(View mainView) {// 初始化
		
		int baselayout = R.layout.oms_mmc_base_layout;
		if(isFloatTopView){
			baselayout = R.layout.oms_mmc_base_layout_float_top;
		}
		
		// Inflated without a parent and not attached here; the caller reaches it through
		// getBaseContainerView.
		mBaseContainerView = LayoutInflater.from(mActivity).inflate(baselayout, null);
		
		mMainView = mainView;
		// Each lookup searches the base layout just inflated; a view that the chosen layout lacks
		// stays null, and the null checks elsewhere skip it.
		mTopBarView = (MMCTopBarView) findViewById(R.id.oms_mmc_bottom_mmtopbarview);
		mContainerView = (ViewGroup) findViewById(R.id.oms_mmc_base_container_layout);
		mBottomBarView = (MMCBottomBarView) findViewById(R.id.oms_mmc_bottom_mmbottombarview);
		mAdView = (MMCAdView) findViewById(R.id.oms_mmc_bottom_mm_adview);
		mAdsSizeView = (MMCAdSizeView) findViewById(R.id.oms_mmc_ads_size);
		//把page的背景移到基础布局上
		Drawable bg = mMainView.getBackground();
		// Moves the page background onto the base layout and clears it on the page so it is drawn
		// once; setBackground needs API 16, which is why the other branch uses
		// setBackgroundDrawable.
		if(bg != null){
			if (Util.hasJellyBean() ){
				findViewById(R.id.oms_mmc_base_layout).setBackground(bg);
				mMainView.setBackground(null);
			}else{
				findViewById(R.id.oms_mmc_base_layout).setBackgroundDrawable(bg);
				mMainView.setBackgroundDrawable(null);
			}
		}
		
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The page fills the container; if the chosen layout has no container id, mContainerView
		// is null and this call throws.
		mContainerView.addView(mMainView, params);
		
		setViewVisibility(mAdView, isShowAdsView);
		setViewVisibility(mAdsSizeView, isShowAdsSizeView);
		setViewVisibility(mTopBarView, isShowTopView);
		setViewVisibility(mBottomBarView, isShowBottomView);
	}
	

	public void onDestroy() {
		if (mAdView != null) {
			mAdView.onDestroy();
		}
		
		if (mAdsSizeView != null){
			mAdsSizeView.onDestroy();
		}

	}

	public void onPause() {
		if (mAdView != null) {
			mAdView.onPause();
		}
		if(mAdsSizeView != null){
			mAdsSizeView.onPause();
		}
	
		// Reports the Activity as stopped to the push service on each pause, paired with
		// onActivityStarted in onResume.
		XGPushManager.onActivityStoped(mActivity);

	}

	public void onResume() {
		if (mAdView != null) {
			mAdView.onResume();
		}
		
		if(mAdsSizeView != null){
			mAdsSizeView.onResume();
		}
	
		XGPushManager.onActivityStarted(mActivity);

	}

	/**
	 * Returns false when there is no top bar, for example before initContentView, so the caller
	 * can tell the title was not shown.
	 */
	public boolean setTitle(CharSequence title) {
		boolean isSetting = false;
		if (mTopBarView != null) {
			mTopBarView.getTopTextView().setText(title);
			isSetting = true;
		}
		return isSetting;
	}

	public boolean setTitle(int titleId) {
		boolean isSetting = false;
		if (mTopBarView != null) {
			mTopBarView.getTopTextView().setText(titleId);
			isSetting = true;
		}
		return isSetting;
	}

	public View getBaseContainerView() {
		return mBaseContainerView;
	}

	/**
	 * 查找容器内的view
	 */
	@Override
	public View findViewById(int id) {
		return mBaseContainerView!= null ? mBaseContainerView.findViewById(id) : null;
	}

	public ViewGroup getContainerView() {
		return mContainerView;
	}

	public View getMainView() {
		return mMainView;
	}

	@Override
	public MMCAdView getAdView() {
		return mAdView;
	}

	@Override
	public MMCTopBarView getTopBarView() {
		return mTopBarView;
	}

	@Override
	public MMCBottomBarView getBottomBarView() {
		return mBottomBarView;
	}

	@Override
	public ViewGroup getBottomLayout() {
		// Unlike findViewById, this throws NullPointerException if called before initContentView.
		return (ViewGroup) mBaseContainerView.findViewById(R.id.oms_mmc_bottom_layout);
	}

	@Override
	public boolean isShowAdsView() {
		return isShowAdsView;
	}

	@Override
	public boolean isShowAdsSizeView(){
		return isShowAdsSizeView;
	}
	
	@Override
	public boolean isShowTopView() {
		return isShowTopView;
	}

	@Override
	public boolean isShowBottomView() {
		return isShowBottomView;
	}

	@Override
	public boolean isFirstActivity() {
		return isFirstActivity;
	}

	@Override
	public void setFirstActivity(boolean first) {
		isFirstActivity = first;
	}

	@Override
	public void requestTopView(boolean hasTop) {
		isShowTopView = hasTop;
		
		setViewVisibility(mTopBarView, hasTop);
		
		// The top shadow is shown and hidden along with the top bar; it is looked up on each call
		// because no field holds it.
		View shadow = findViewById(R.id.oms_mmc_top_shadowview);
		setViewVisibility(shadow, hasTop);
	}

	@Override
	public void requestBottomView(boolean hasBottom) {
		isShowBottomView = hasBottom;
		setViewVisibility(mBottomBarView, hasBottom );
	}

	@Override
	public void requestAds(boolean hasAds) {
		isShowAdsView = hasAds;
		setViewVisibility(mAdView, hasAds);
	}

	@Override
	public void requestAdsSize(boolean hasAds) {
		isShowAdsSizeView = hasAds;
		setViewVisibility(mAdsSizeView, hasAds);
		
	}
	/**
	 * 检查更新。（如果是使用的MMCApplication的情况，否则直接用友盟更新）
	 */
	@Override
	public void requestCheckUpdate() {
		// Any exception from the update check is caught and dropped, so a failed check does not
		// reach the Activity.
		try {
			MMCApplication application = getMMCApplication();
			// Without an MMCApplication it falls back to Umeng's update agent and logs a warning.
			if (application != null) {
				application.checkUpdate(mActivity, false, null);
			} else {
				UmengUpdateAgent.update(mActivity);
				L.w("MMCApplication is null!");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Null views are ignored, and hiding uses GONE so a hidden bar frees its layout space.
	 */
	private void setViewVisibility(View view, boolean isShow){
		if(view != null){
			view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void requestFloatTopView(boolean request) {
		this.isFloatTopView = request;
	}

	MMCApplication getMMCApplication() {
		// Returns null when the application is not an MMCApplication; requestCheckUpdate uses that
		// null to choose its fallback.
		Application application =  mActivity.getApplication();
		if (!(application instanceof MMCApplication)) {
			application = null;
		}
		return (MMCApplication) application;
	}

}
