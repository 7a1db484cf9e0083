/*
 * Application for the CN build. onCreate runs the base setup, then the guide-screen setup, then
 * registers a pay version manager and a main UI version manager class with the MMCVersionHelper.
 * It overrides the two treasury navigation hooks, which are empty in the parent class.
 */
package oms.mmc.qifumingdeng.application;

import android.app.Activity;

import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis.ExtendUtil;
import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.R;
import oms.mmc.qifumingdeng.pay.QfmdBasePayVersionManager;
import oms.mmc.qifumingdeng.pay.QiFuMengDengPayVersionManager;
import oms.mmc.tools.BaseLingJiReturn;
import oms.mmc.versionhelper.BaseMainUIVersionManager;
import oms.mmc.versionhelper.MMCVersionHelper;
import oms.mmc.viewpaper.http.NetWorkController;
import oms.mmc.viewpaper.model.GuideConfig;

public class CNApplication extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// The guide is configured before the version managers are registered.
		setGuideinfo() ;
		MMCVersionHelper helper = getMMCVersionHelper() ;
		helper.putVersionManager(QfmdBasePayVersionManager.QFMD_VERSION_MANAGER, QiFuMengDengPayVersionManager.class) ;
		helper.setMainUIVersionManager(MainUIVersionManager.class) ;
	}

	private void setGuideinfo(){
		// The guide is configured only when isFirstAction returns false: the network controller is
		// initialised, then the background, key, page images and indicator images are set on the
		// shared GuideConfig instance.
		if(!GuideConfig.isFirstAction(this)){
			NetWorkController.init(this);
			GuideConfig guideConfig = GuideConfig.getIntance() ;
			guideConfig.setAdInfoBg(R.drawable.guide_zg4) ;
			guideConfig.setAppkey("YOUR_APP_KEY") ;
			guideConfig.setGuideImage(new int[]{
					R.drawable.guide_zg1,
					R.drawable.guide_zg2,
					R.drawable.guide_zg3
			}) ;
			guideConfig.setPointImage(new int[]{
					R.drawable.guide_img_unselect,
					R.drawable.guide_img_select
			}) ;
			// Guide loading is enabled only after all of its images are set.
			guideConfig.setIsLoadGuide(true) ;
		}
	}
	
	/**
	 * 跳转至桌面宝库
	 */
	@Override
	public void goDeskBaoku() {
		ExtendUtil.openService(this, 2, true);
	}

	@Override
	public void goBaoKu(Activity activity, boolean isAnim) {
		BaoKuActivity.goBaoKu(activity, isAnim);
	}

	/**
	 * Registered by class in onCreate; it returns a MyCnReturn bound to the manager's current
	 * activity.
	 */
	public static class MainUIVersionManager extends BaseMainUIVersionManager {
		@Override
		public BaseLingJiReturn getLingJiReturn() {
			return new MyCnReturn(getActivity());
		}
	}
}
