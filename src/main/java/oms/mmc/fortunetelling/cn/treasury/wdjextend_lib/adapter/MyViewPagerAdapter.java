/*
 * Serves a fixed list of prebuilt GridView pages to a ViewPager: each page object is the GridView
 * itself, added to the container when it is shown and removed when the pager drops it.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 桌面宝库的分页适配器，每页是一个应用格子的GridView。
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private final ArrayList<GridView> mPages;

	public MyViewPagerAdapter(Context context, ArrayList<GridView> pages) {
		// The caller's list is held as is, and getCount reads its size each time, so edits to the
		// list need notifyDataSetChanged on this adapter.
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView page = mPages.get(position);
		// A GridView can have only one parent, so destroyItem must remove a page before it can be
		// added here again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
