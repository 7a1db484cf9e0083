/*
 * Draws one dot per page of a linked ViewFlow in a centred row, the current page's dot using the
 * active drawable. ViewFlow links itself through setViewFlow and calls onSwitched when the page
 * changes; nothing is drawn until both drawables are set and the adapter has items.
 */
package oms.mmc.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow的页码指示器：每页一个点，当前页用选中的图，其余用未选中的图。
 */
public class CircleFlowIndicator extends View {

	private static final int DEFAULT_POINT_SIZE = 12;

	private Drawable mActivePoint;
	private Drawable mInactivePoint;
	private ViewFlow mViewFlow;
	private int mCurrentPosition;

	public CircleFlowIndicator(Context context) {
		super(context);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param active 当前页的点
	 * @param inactive 其它页的点
	 */
	public void initPoint(Drawable active, Drawable inactive) {
		mActivePoint = active;
		mInactivePoint = inactive;
		requestLayout();
		invalidate();
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		mCurrentPosition = viewFlow.getSelectedItemPosition();
		requestLayout();
		invalidate();
	}

	void onSwitched(int position) {
		mCurrentPosition = position;
		invalidate();
	}

	private int getCount() {
		return (mViewFlow == null || mViewFlow.getAdapter() == null) ? 0 : mViewFlow.getAdapter().getCount();
	}

	private int pointWidth() {
		// The inactive drawable sets the size of every dot; with none, or with no intrinsic size,
		// 12px is used.
		int w = mInactivePoint == null ? -1 : mInactivePoint.getIntrinsicWidth();
		return w > 0 ? w : DEFAULT_POINT_SIZE;
	}

	private int pointHeight() {
		int h = mInactivePoint == null ? -1 : mInactivePoint.getIntrinsicHeight();
		return h > 0 ? h : DEFAULT_POINT_SIZE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Each dot takes twice its width, e.g. 5 pages of 12px dots ask for 120px plus padding.
		int wantW = getPaddingLeft() + getPaddingRight() + count * pointWidth() * 2;
		int wantH = getPaddingTop() + getPaddingBottom() + pointHeight();
		setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0 || mActivePoint == null || mInactivePoint == null) {
			return;
		}
		int pw = pointWidth();
		int ph = pointHeight();
		// 点居中排列，间隔为一个点宽；放不下时缩小间隔，再不够时缩小点
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Example: width 100 and 10 dots of 12px give step min(24, 10) = 10; 12 exceeds 10, so
		// each dot shrinks to 10px and its height to 12 * 10 / 12 = 10.
		int step = Math.min(pw * 2, width / count);
		if (pw > step) {
			ph = ph * step / pw;
			pw = step;
		}
		// Centres the whole row of count * step and each dot within its step.
		int left = getPaddingLeft() + (width - count * step) / 2 + (step - pw) / 2;
		int top = (getHeight() - ph) / 2;
		for (int i = 0; i < count; i++) {
			// A position outside the page range leaves every dot inactive.
			Drawable d = i == mCurrentPosition ? mActivePoint : mInactivePoint;
			d.setBounds(left + i * step, top, left + i * step + pw, top + ph);
			d.draw(canvas);
		}
	}
}
