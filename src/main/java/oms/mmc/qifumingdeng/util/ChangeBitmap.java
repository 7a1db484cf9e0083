/*
 * Scales a bitmap to an exact size but returns the same instance when the size already matches, so
 * callers cannot assume they get a new bitmap.
 */
package oms.mmc.qifumingdeng.util;

import android.graphics.Bitmap;

/**
 * 图片尺寸变换
 */
public class ChangeBitmap {

	/**
	 * 把图片缩放到指定的宽高（不保持比例）
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
