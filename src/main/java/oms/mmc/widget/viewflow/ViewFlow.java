/*
 * A horizontal pager that builds every adapter item view at once, lays them side by side at the
 * view's width and shows one page by scrolling. Drags move scrollX directly, clamped between the
 * first and last page; on release a velocity or distance threshold picks a neighbour page and
 * snapToScreen animates there with a Scroller read in computeScroll. A page change made by a swipe
 * notifies both the linked CircleFlowIndicator and the switch listener; setSelection and
 * setAdapter update only the indicator.
 */
package oms.mmc.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * 横向翻页控件：把Adapter的每一项作为一页，左右滑动切换，切换后通知监听器和指示器。
 */
public class ViewFlow extends ViewGroup {

	/**
	 * In pixels per second, matching the 1000 ms units used for the velocity.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Adapter mAdapter;
	private int mCurrentScreen;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private float mDownX;
	private boolean mDragging;
	private int mTouchSlop;
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;

	/**
	 * 页面切换的监听
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// All pages are built here; no observer is registered, so later adapter changes are not
		// picked up.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout does not request a layout for each child; one requestLayout follows
			// the loop.
			addViewInLayout(child, -1, lp, true);
		}
		mCurrentScreen = 0;
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentScreen);
		}
		requestLayout();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	/**
	 * 直接显示某一页（不通知切换监听）
	 */
	public void setSelection(int position) {
		if (getChildCount() == 0) {
			return;
		}
		// Clamps to the range of existing pages.
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Jumps with no animation; before layout the width is 0, but onLayout scrolls to the
		// current page again.
		scrollTo(mCurrentScreen * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentScreen);
		}
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator reads the current position from this view.
		mIndicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured to exactly this view's size, so each page fills it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = getMeasuredHeight();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childWidth = child.getMeasuredWidth();
				// Pages are placed left to right; GONE children take no slot.
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Realigns the scroll to the current page after a size change unless a snap is running.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * (r - l), 0);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame advances the Scroller, and postInvalidate brings the next call until it is
		// done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastMotionX = ev.getX();
			// A down during a running snap is intercepted at once, so the user can catch the page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel is checked against the slop.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// 横向拖动时由本控件处理，点击留给页面
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = (getChildCount() - 1) * getWidth();
			// Clamped so there is no overscroll: e.g. 3 pages 1000px wide allow scrollX from 0 to
			// 2000.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			float moved = x - mDownX;
			int target = mCurrentScreen;
			// Example: width 900; a rightward move over 300px or a velocity above 600 goes back a
			// page if there is one, the mirrored case goes forward, and otherwise the view snaps
			// back to the current page.
			if ((velocityX > SNAP_VELOCITY || moved > getWidth() / 3f) && mCurrentScreen > 0) {
				target = mCurrentScreen - 1; // 向右滑：上一页
			} else if ((velocityX < -SNAP_VELOCITY || moved < -getWidth() / 3f)
					&& mCurrentScreen < getChildCount() - 1) {
				target = mCurrentScreen + 1; // 向左滑：下一页
			}
			snapToScreen(target);
			// The tracker is released after every gesture and obtained again on the next one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	/**
	 * 滚到某一页；页码变化时通知指示器和监听器
	 */
	private void snapToScreen(int whichScreen) {
		boolean changed = whichScreen != mCurrentScreen;
		mCurrentScreen = whichScreen;
		// Distance from the current scroll; the duration is 2 ms per pixel capped at 600 ms, e.g.
		// 200px takes 400 ms.
		int dx = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
		if (changed) {
			if (mIndicator != null) {
				mIndicator.onSwitched(mCurrentScreen);
			}
			if (mViewSwitchListener != null) {
				// The listener receives the page view together with its position.
				mViewSwitchListener.onSwitched(getSelectedView(), mCurrentScreen);
			}
		}
	}
}
