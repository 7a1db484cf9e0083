/*
 * Callback that the activity implements to adjust each pager item view for its position.
 */
package oms.mmc.viewpaper.viewpager;

import android.view.View;

/**
 * 回调函数:View加入ViewPager中的情况
 */
public interface onViewPagerCallback {	
	public void onCreateItemView(View itemView, int position);
}
