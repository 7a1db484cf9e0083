/*
 * Base for one piece of animation logic: subclasses implement onGuide to change elements and may
 * override the empty hooks for creation, frame prepare and finish, touch, pause and resume.
 * Package code links each guide to its DrawManager and optional parent group through the
 * package-private setters.
 */
package oms.mmc.widget.graphics.anim;

import android.view.MotionEvent;

/**
 * 绘制动画的引导：由DrawManager在它的线程里驱动。
 * 每一步先调用{@link #onGuide()}改变元素（位置、透明度等），每一帧绘制前后调用onDrawPrepare/onDrawFinish。
 * 可以放进{@link ParentDrawGuide}组成一组。
 */
public abstract class DrawGuide {
	private DrawManager mDrawManager;
	private ParentDrawGuide mParentDrawGuide;

	/**
	 * @return 所属的DrawManager，加入已创建的管理器之前为null
	 */
	public DrawManager getDrawManager() {
		return mDrawManager;
	}

	void setDrawManager(DrawManager drawManager) {
		mDrawManager = drawManager;
	}

	void setParentDrawGuide(ParentDrawGuide parentDrawGuide) {
		mParentDrawGuide = parentDrawGuide;
	}

	/**
	 * 加入到已创建的DrawManager时调用一次
	 */
	protected void onCreate() {
	}

	/**
	 * 动画的一步
	 */
	protected abstract void onGuide();

	/**
	 * 每一帧绘制之前
	 */
	protected void onDrawPrepare() {
	}

	/**
	 * 每一帧绘制之后
	 */
	protected void onDrawFinish() {
	}

	/**
	 * @return true表示消耗了这个事件
	 */
	protected boolean onTouchEvent(MotionEvent event) {
		// By default the event is not consumed.
		return false;
	}

	protected void onPause() {
	}

	protected void onResume() {
	}
}
