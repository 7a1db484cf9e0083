/*
 * Contract for views that carry a NewController: they expose it and pass key, gravity and drawable
 * settings on to it.
 */
package oms.mmc.widget;

import android.graphics.drawable.Drawable;

/**
 * 带"新"标记的控件
 */
public interface NewControllerInterface {

	public NewController getNewController();

	/**
	 * 设置标记对应的key，这个key没有被按过之前显示标记
	 */
	public void setNewKey(String key);

	/**
	 * 标记的位置，见{@link android.view.Gravity}
	 */
	public void setNewGravity(int gravity);

	public void setNewDrawableResource(int res);

	public void setNewDrawable(Drawable drawable);
}
