/*
 * An image view that ignores presses on its transparent pixels, so they fall through to views
 * beneath. It reads the alpha from its own drawing cache.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**<br>功能简述:
 * 斜边的图片
 */
public class TrapezioidImageView extends ImageView {

	public TrapezioidImageView(Context context) {
		super(context);
		init();
	}

	public TrapezioidImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrapezioidImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Keeps a bitmap of the rendered view, so hit tests read pixels as drawn.
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouchPointInView(event.getX(), event.getY())
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN is filtered; once a press is accepted, later events reach ImageView
			// even over transparent pixels.
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**<br>功能简述:判断是否可以触发
	 */
	protected boolean isTouchPointInView(float localX, float localY) {
		boolean isInView = false;
		Bitmap bm = getDrawingCache();
		if (bm != null) {
			int x = (int) localX;
			int y = (int) localY;
			// A point outside the bounds, or no cache, counts as outside; a pixel hits when its
			// alpha byte is nonzero.
			if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
				int color = bm.getPixel(x, y);
				// 透明色是0x00000000
				isInView = (color & 0xff000000) != 0;
			}
		}
		return isInView;
	}
}
