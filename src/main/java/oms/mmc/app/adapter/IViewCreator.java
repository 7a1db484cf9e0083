/*
 * Three per-row callbacks: build a view for a position and item, refresh it, and release it.
 */
package oms.mmc.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 为AbsAdapter创建并更新每一行的View
 */
public interface IViewCreator<T> {

	View onCreateView(LayoutInflater inflater, int position, T data);

	void onUpdateView(View view, int position, T data);

	void onReleaseView(View view, T data);
}
