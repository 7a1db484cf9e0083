/*
 * Hosts a custom-size ad chosen from the app's AD_TYPE manifest meta-data, where only the ADSMOGO
 * value creates an ad, and hides itself when a non-empty value names no supported type. A Handler
 * bound to the constructing thread's looper turns ad callbacks into UI changes: MESSAGE_SHOW
 * reveals mDeleteImage when it is set, and MESSAGE_HIDE hides the whole view. The host forwards
 * onPause, onResume and onDestroy, which pass through to the ad with this view as its container.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oms.mmc.ad.ads.IAdView;
import oms.mmc.ad.ads.MogoCustomSizeAds;

public class MMCAdSizeView extends FrameLayout {
	private IAdView mAdView;
	private Context mContext;
	private Handler mHandler;
	private ImageView mDeleteImage;

	private static final int MESSAGE_SHOW = 75078;
	private static final int MESSAGE_HIDE = 75080;

	public MMCAdSizeView(Context context) {
		this(context, null);
	}

	public MMCAdSizeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MMCAdSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	private void initView() {
		try {
			ApplicationInfo applicationInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing meta-data bundle or a failed package lookup throws, is swallowed below,
			// and leaves the view visible with no ad.
			String channelName = applicationInfo.metaData.getString("AD_TYPE");

			// An empty AD_TYPE leaves the view visible with no ad; only a non-empty, unsupported
			// value reaches the GONE branch.
			if (!TextUtils.isEmpty(channelName)) {
				if (channelName.equals("ADSMOGO"))
					mAdView = new MogoCustomSizeAds();
				
				if (mAdView instanceof MogoCustomSizeAds) {
					((MogoCustomSizeAds) mAdView).setAdsListener(new IAdView.AdsListener() {
						
						@Override
						public void onAdsReceived(ViewGroup parentView) {
							// The handler is created before setAdView loads the ad. Any exception
							// during init is silently swallowed.
							if (mDeleteImage != null)
								mHandler.sendEmptyMessage(MESSAGE_SHOW);
						}
						
						@Override
						public void onAdsClicked() {
							if (mHandler != null)
								mHandler.sendEmptyMessage(MESSAGE_SHOW);
						}
					});
				}
				
				if (mAdView == null) {
					setVisibility(View.GONE);
					return;
				} else {
					mHandler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							boolean handled = false;
							// Any non-null message is reported as handled, even one with an
							// unknown what.
							if (msg != null) {
								handled = true;
								switch (msg.what) {
								case MESSAGE_SHOW:
									if (mDeleteImage != null)
										mDeleteImage.setVisibility(View.VISIBLE);
									break;
								case MESSAGE_HIDE:
									MMCAdSizeView.this.setVisibility(View.GONE);
									break;
								}
							}
							return handled;
						}
					});
					// The handler comes first, so it is there even when setAdView throws.
					mAdView.setAdView(mContext, this, true);
				}
			}
		} catch (Exception e) {
		}
	}

	public void onPause() {
		if (mAdView != null)
			mAdView.onPause(mContext, this);
	}

	public void onResume() {
		if (mAdView != null)
			mAdView.onResume(mContext, this);
	}

	public void onDestroy() {
		if (mAdView != null) {
			// Drops queued show and hide messages so that none runs after the ad is destroyed.
			mHandler.removeMessages(MESSAGE_HIDE);
			mHandler.removeMessages(MESSAGE_SHOW);
			mAdView.onDestroy(mContext, this);
		}
	}
}
