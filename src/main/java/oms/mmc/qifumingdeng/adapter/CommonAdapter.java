/*
 * Gives list views a base adapter in which every row inflates the same layout. getView gets a
 * ViewHolder, either reused from the recycled row's tag or freshly inflated, then passes it with
 * the row's item to the subclass's convert and returns the holder's root view. The holder caches
 * each child view the first time it is looked up by id, so convert can call getView(id) on every
 * bind without searching the view tree again.
 */
package oms.mmc.qifumingdeng.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用Adapter：每一项用同一个布局，子类在convert里把数据绑定到ViewHolder的控件上。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This works only if every recycled convertView came from this adapter, because the holder
		// is read back from its tag.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);

	/**
	 * 一项的控件缓存，按id查找一次后保存
	 */
	public static class ViewHolder {
		private final SparseArray<View> mViews = new SparseArray<View>();
		private final View mConvertView;

		private ViewHolder(Context context, ViewGroup parent, int layoutId) {
			mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			mConvertView.setTag(this);
		}

		static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
			if (convertView == null) {
				return new ViewHolder(context, parent, layoutId);
			}
			return (ViewHolder) convertView.getTag();
		}

		public View getConvertView() {
			return mConvertView;
		}

		public View getView(int viewId) {
			View view = mViews.get(viewId);
			if (view == null) {
				view = mConvertView.findViewById(viewId);
				mViews.put(viewId, view);
			}
			return view;
		}
	}
}
