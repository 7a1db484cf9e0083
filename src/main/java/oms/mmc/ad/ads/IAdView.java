/*
 * Implemented by AdmobView and AdsMogoAdView in this package. Callers should pass the same
 * parentView to every call, because onDestroy removes the ad view from that container.
 */
package oms.mmc.ad.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 广告视图的统一接口：把某个广告平台的广告放进parentView，并随Activity的生命周期暂停、恢复、销毁。
 */
public interface IAdView {

	/**
	 * 创建广告并加到parentView里
	 * 
	 * @param autoLoad true时马上请求广告，否则等调用者自己加载
	 */
	public void setAdView(Context context, ViewGroup parentView, boolean autoLoad);

	public void onPause(Context context, ViewGroup parentView);

	public void onResume(Context context, ViewGroup parentView);

	/**
	 * Implementations detach and drop their ad here, so getAds() returns null afterwards.
	 */
	public void onDestroy(Context context, ViewGroup parentView);

	/**
	 * @return 广告平台自己的广告对象（setAdView之前为null）
	 */
	public Object getAds();

	/**
	 * 广告收到、被点击的回调
	 */
	public interface AdsListener {
		public void onAdsReceived(ViewGroup parentView);

		public void onAdsClicked();
	}
}
