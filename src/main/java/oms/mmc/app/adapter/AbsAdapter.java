/*
 * Stores rows in a list and answers count, item and id from it. Subclasses must write getView,
 * using the inflater and view creator kept here.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表加IViewCreator的Adapter基类，getView由子类实现
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

	protected LayoutInflater mLayoutInflater;
	protected IViewCreator<T> mViewCreator;
	/**
	 * Starts as an empty list, so getCount is 0 until rows are added.
	 */
	protected List<T> mDataSet = new ArrayList<T>();

	public AbsAdapter(LayoutInflater inflater, IViewCreator<T> view_creator) {
		mLayoutInflater = inflater;
		mViewCreator = view_creator;
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	@Override
	public T getItem(int position) {
		// An out-of-range position throws, as ArrayList.get does.
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever rows are inserted or removed.
		return position;
	}
}
