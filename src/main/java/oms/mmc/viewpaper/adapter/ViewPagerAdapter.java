/*
 * Serves a list of prebuilt page views to a ViewPager. Each view is attached when the pager
 * instantiates its page and detached when the page is destroyed, and the optional callback runs
 * every time a page is instantiated.
 */
package oms.mmc.viewpaper.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.viewpaper.viewpager.onViewPagerCallback;

/**
 * 引导页的适配器：每页是一个现成的View，页加入ViewPager时回调onCreateItemView
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> mViews = new ArrayList<View>();
	private final onViewPagerCallback mCallback;

	public ViewPagerAdapter(onViewPagerCallback callback) {
		mCallback = callback;
	}

	/**
	 * 在最后加一页
	 */
	public void addView(View view) {
		mViews.add(view);
		notifyDataSetChanged();
	}

	/**
	 * 在index处插入一页
	 */
	public void addView(View view, int index) {
		mViews.add(index, view);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// The view is added only when it has no parent, because adding a view that is already
		// attached throws an exception.
		if (view.getParent() == null) {
			container.addView(view);
		}
		if (mCallback != null) {
			mCallback.onCreateItemView(view, position);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 插入页后各页的位置会变，让ViewPager重新取页，页的回调（如最后一页的按钮）随之更新
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
