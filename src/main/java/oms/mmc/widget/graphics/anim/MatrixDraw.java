/*
 * An element placed by a single Matrix kept for its whole life; callers edit the returned Matrix
 * in place, and subclasses give their untransformed size.
 */
package oms.mmc.widget.graphics.anim;

import android.graphics.Matrix;

/**
 * 用矩阵来平移、缩放、旋转的绘制元素
 */
public abstract class MatrixDraw extends ElementDraw {
	private final Matrix mMatrix = new Matrix();

	/**
	 * 绘制时使用的矩阵，修改它就改变元素的位置和形状
	 */
	public Matrix getMatrix() {
		return mMatrix;
	}

	/**
	 * 元素原本的宽度（未经矩阵变换）
	 */
	public abstract float getWidth();

	/**
	 * 元素原本的高度（未经矩阵变换）
	 */
	public abstract float getHeight();
}
