/*
 * Empty base implementation of the view creator callbacks, so subclasses override only what they
 * need; onCreateView returns null unless overridden.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

public class ViewBuilder<T> implements IViewCreator<T> {

	@Override
	public View onCreateView(LayoutInflater inflater, int position, T data) {
		return null;
	}

	@Override
	public void onUpdateView(View view, int position, T data) {
	}
	
	/**
	 * 不一定会调用
	 */
	@Override
	public void onReleaseView(View view, T data) {
		
	}
}
