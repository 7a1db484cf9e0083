/*
 * Adapter that hands item view creation and filling to a view creator, reusing a recycled view
 * instead of creating a new one.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleAdapter<T> extends AbsAdapter<T> {

	public SimpleAdapter(LayoutInflater inflater, IViewCreator<T> view_creator) {
		super(inflater, view_creator);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mViewCreator.onCreateView(mLayoutInflater, position, mDataSet.get(position));
		}
		// Runs for both new and recycled views, so a reused view shows the current position's
		// data.
		mViewCreator.onUpdateView(convertView, position, mDataSet.get(position));
		return convertView;
	}
}
