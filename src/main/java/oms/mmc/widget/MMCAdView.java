/*
 * Embeds a banner ad whose provider comes from the AD_TYPE manifest meta-data (ADMOB or ADSMOGO).
 * The ad sits inside a centred inner layout of fixed height, and the view hides itself when that
 * height is zero or no provider matches. The autoLoad attribute is handed to the ad at setup; when
 * it is false, loadAds sends a default request to a Google AdView. Lifecycle calls forward to the
 * ad together with the inner layout.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import oms.mmc.R;
import oms.mmc.ad.ads.AdmobView;
import oms.mmc.ad.ads.AdsMogoAdView;
import oms.mmc.ad.ads.IAdView;

/**
 * <p>视图有下面属性设置</p>
 * <br>
 *     1.<span>autoLoad</span>就是广告是否要自动的显示广告<br>
 *     if(autoLoad == true){
 *     	// 代表该广告在加载视图的时候就会自动的加载广告
 *     }else{
 *     	// 代表该广告需要以后调用loadAds()以后才会显示广告
 *     }
 */
public class MMCAdView extends LinearLayout {

	private Context mContext;
	private IAdView mAdView = null;
	private ViewGroup mParentView = null;
	private boolean autoLoad = true;
	
	public MMCAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With null attrs, as from the one-argument constructor, the lookup yields the default, so
		// autoLoad stays true.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MMCAdViewStyle);
		autoLoad = t.getBoolean(R.styleable.MMCAdViewStyle_autoLoad, true);
		t.recycle();
		initView(context);
	}

	public MMCAdView(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		mContext = context;
		// getDimension returns pixels as a float and the cast truncates, e.g. 0.6 becomes 0 and
		// hides the view.
		int height = (int) context.getResources().getDimension(R.dimen.oms_mmc_ad_heigh);
		if (height == 0)
			this.setVisibility(View.GONE);
		else {
			try {
				
				ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				String channelName = applicationInfo.metaData.getString("AD_TYPE");
				// An empty or absent value hides the view. A missing meta-data bundle instead
				// throws, is swallowed below, and leaves the view visible and empty.
				if (TextUtils.isEmpty(channelName) ) {
					this.setVisibility(View.GONE);
				} else {
					if (channelName.equals("ADMOB"))
						mAdView = new AdmobView();
					else if (channelName.equals("ADSMOGO"))
						mAdView = new AdsMogoAdView();
					
					if (mAdView == null) {
						this.setVisibility(View.GONE);
					} else {
						// The inner layout spans the full width at the configured height, and only
						// it is added to this view.
						LinearLayout layout = new LinearLayout(context);
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								height);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						// The ad is attached to an inner, horizontally centred layout, and that
						// inner layout is what the lifecycle calls receive, even when setAdView
						// throws.
						mParentView = layout;
						mAdView.setAdView(context, layout, autoLoad);
						addView(layout, p);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	public void loadAds(){
		// Acts only when the provider's getAds() returns a Google AdView; for other providers this
		// call does nothing.
		if(mAdView != null && mAdView.getAds() instanceof AdView){
			AdView adView = (AdView) mAdView.getAds();
			AdRequest adRequest = new AdRequest.Builder().build();
			// A plain request with no targeting; this is how an ad set up with autoLoad false gets
			// its first load.
			adView.loadAd(adRequest);
		}
	}
	
	public IAdView getAdView() {
		return mAdView;
	}

	public void onPause() {
		if (mAdView != null)
			mAdView.onPause(mContext, mParentView);
	}

	public void onResume() {
		if (mAdView != null)
			mAdView.onResume(mContext, mParentView);
	}

	public void onDestroy() {
		// Passes the same inner layout the ad was attached to, not this view.
		if (mAdView != null)
			mAdView.onDestroy(mContext, mParentView);
	}

}
