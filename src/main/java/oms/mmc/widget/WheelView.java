/*
 * A vertical picker that draws adapter item views around a highlighted centre row and lets the
 * user drag, fling or tap to change the selection. State is mCurrentItem plus a pixel
 * mScrollingOffset; doScroll folds whole item heights of offset into item changes. Flings and
 * snaps run a Scroller through a posted Runnable that feeds doScroll each frame; a finished fling
 * is followed by justify(), which snaps to the nearest item, and a finished snap ends scrolling.
 * Item changes go through changeItem to the changing listeners, and start and end of scrolling go
 * to the scrolling listeners.
 */
package oms.mmc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oms.mmc.widget.wheel.AbstractWheelTextAdapter;

/**
 * 滚轮选择控件：上下拖动或甩动选择条目，停下后对齐到中间的条目。
 * 当前条目改变时通知 OnWheelChangedListener，滚动开始和结束时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
	/**
	 * Rows counted when measuring the height; onDraw instead draws as many rows as fit, plus a
	 * margin.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	/**
	 * Snap length in milliseconds; FRAME_DELAY is the pause between posted animation steps.
	 */
	private static final int JUSTIFY_DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private AbstractWheelTextAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	/**
	 * Cached height of item 0; 0 means not yet measured, and it is reset when the adapter changes.
	 */
	private int mItemHeight;
	/** 条目相对中间位置的像素偏移，正数表示内容向下移（前面的条目正在进入） */
	private int mScrollingOffset;

	/**
	 * Set by startScrolling and cleared by finishScrolling, so started and finished notifications
	 * come in pairs; while set, single taps are ignored.
	 */
	private boolean mScrollingPerformed;
	/**
	 * Marks the running Scroller animation as a snap, so its end finishes scrolling instead of
	 * snapping again.
	 */
	private boolean mJustifying;
	private float mLastTouchY;
	/**
	 * Last Scroller Y read by the animation step; only the change between readings goes to
	 * doScroll, so it is reset to 0 before each startScroll or fling, which both start at 0.
	 */
	private int mLastScrollY;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	/**
	 * Item views handed back to the adapter as convertView, matched by slot order within one
	 * onDraw pass.
	 */
	private final List<View> mItemViews = new ArrayList<View>();
	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final Paint mCenterPaint = new Paint();
	private final Paint mLinePaint = new Paint();
	/**
	 * Fades from almost opaque white at the edge to transparent toward the centre row.
	 */
	private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
		mCenterPaint.setColor(0x22C08040);
		mLinePaint.setColor(0xFFC08040);
		// The divider line is at least 1px wide.
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/**
	 * 条目改变监听
	 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	/**
	 * 滚动监听
	 */
	public interface OnWheelScrollListener {
		void onScrollingStarted(WheelView wheel);

		void onScrollingFinished(WheelView wheel);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Cached views and item height came from the old adapter, so both are dropped.
		mItemViews.clear();
		mItemHeight = 0;
		onDataChanged();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前条目；超出范围时循环滚轮取余，不循环的滚轮不变
	 *
	 * @param animated 为 true 且控件已显示时滚动过去
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// Example: index -1 with count 10 becomes 9.
			index = wrap(index, count);
		}
		// Animation needs a shown, laid-out view; otherwise the wheel jumps straight to the item.
		if (animated && isShown() && getHeight() > 0) {
			int items = index - mCurrentItem;
			if (mCyclic) {
				// 循环滚轮走近的方向
				if (items > count / 2) {
					items -= count;
				} else if (items < -count / 2) {
					items += count;
				}
			}
			stopAnimation();
			startScrolling();
			mJustifying = true;
			// Adding the current offset makes the run end with offset 0 on the target: the total
			// delta fed to doScroll is -(items*h + offset), which leaves -items*h, and that is
			// folded into exactly items rows.
			startAnimation(items * getItemHeight() + mScrollingOffset, JUSTIFY_DURATION);
			return;
		}
		// The jump discards any partial drag offset.
		mScrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	private int getItemsCount() {
		return mAdapter != null ? mAdapter.getItemsCount() : 0;
	}

	private static int wrap(int index, int count) {
		// Java's % keeps the sign of the index, so a negative remainder is shifted up by count.
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void changeItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		if (old != index) {
			// Iterating over a copy lets a listener add or remove listeners during the callback.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void onDataChanged() {
		int count = getItemsCount();
		// Keeps the selection inside shrunken data; empty data gives 0.
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		// Measures only item 0 at the padded width, so every row is assumed to share its height;
		// if it measures 0, the 40dp fallback is used and measuring is retried on the next call.
		if (mItemHeight == 0 && getItemsCount() > 0) {
			View view = mAdapter.getItemView(0, null);
			int widthSpec = getWidth() > 0
					? MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = view.getMeasuredHeight();
		}
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int count = getItemsCount();
		// Width comes from the up to five items centred on the current one, skipping indices
		// outside the data; with no items only the padding is left.
		for (int k = -VISIBLE_ITEMS / 2; k <= VISIBLE_ITEMS / 2 && count > 0; k++) {
			int index = mCurrentItem + k;
			if (index < 0 || index >= count) {
				continue;
			}
			View view = mAdapter.getItemView(index, null);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(width, view.getMeasuredWidth());
		}
		width += getPaddingLeft() + getPaddingRight();
		// Example: item height 80 with no padding asks for 400px.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getWidth();
		// Top of the centre row, which lies in the middle of the full height, padding ignored.
		int centerTop = (getHeight() - h) / 2;
		canvas.drawRect(0, centerTop, width, centerTop + h, mCenterPaint);

		int count = getItemsCount();
		int itemWidth = width - getPaddingLeft() - getPaddingRight();
		if (count > 0 && itemWidth > 0) {
			// Rows drawn on each side: half the rows that fit plus two, so rows sliding in with
			// the offset are covered. Example: height 400 and h 80 give 400/80/2 + 2 = 4, so k
			// runs from -4 to 4.
			int half = getHeight() / h / 2 + 2;
			int used = 0;
			for (int k = -half; k <= half; k++) {
				int index = mCurrentItem + k;
				if (mCyclic) {
					index = wrap(index, count);
				} else if (index < 0 || index >= count) {
					continue;
				}
				// Views are reused by slot number, not by item index, so the adapter must rebind
				// whatever convertView it receives.
				View view = mAdapter.getItemView(index, used < mItemViews.size() ? mItemViews.get(used) : null);
				if (used < mItemViews.size()) {
					mItemViews.set(used, view);
				} else {
					mItemViews.add(view);
				}
				used++;
				view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, itemWidth, h);
				canvas.save();
				// Row k sits k rows from the centre, moved by the drag offset; only left padding
				// is applied.
				canvas.translate(getPaddingLeft(), centerTop + k * h + mScrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}

		// Shadows and lines are drawn after the rows so they cover them.
		mTopShadow.setBounds(0, 0, width, centerTop);
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, centerTop + h, width, getHeight());
		mBottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when disabled or empty, so they do not reach the parent.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Touching stops a running fling or snap where it is.
			stopAnimation();
			mLastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is cut to whole pixels and mLastTouchY advances only by that amount, so
			// fractions carry into the next move.
			int delta = (int) (event.getY() - mLastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				mLastTouchY += delta;
			}
			break;
		default:
			break;
		}
		// The detector sees every event after the manual handling; when it handles the release (a
		// fling, or a tap that moves the wheel) justify is skipped, because those paths animate on
		// their own.
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int h = getItemHeight();
			// 位置（像素）= 当前条目 * h - 偏移；甩动的 Y 值加在位置上
			int position = mCurrentItem * h - mScrollingOffset;
			// Bounds are relative to the fling start at 0: a non-cyclic wheel stops between item 0
			// and the last item, and a cyclic one gets half the int range so sums cannot overflow.
			int minY = mCyclic ? -Integer.MAX_VALUE / 2 : -position;
			int maxY = mCyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * h - position;
			stopAnimation();
			startScrolling();
			mJustifying = false;
			mLastScrollY = 0;
			// Velocity is halved and negated, so an upward swipe (negative vy) gives positive Y
			// and advances to later items.
			mScroller.fling(0, 0, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			post(mAnimationStep);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap that ends a drag does not select.
			if (mScrollingPerformed) {
				return false;
			}
			// 点中上下的条目时滚动到该条目
			int items = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
			if (items != 0) {
				setCurrentItem(mCurrentItem + items, true);
				return true;
			}
			return false;
		}
	};

	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		mScrollingOffset += delta;
		// Division truncates toward zero: with h 80 and offset 170, items is 2, pos is current - 2
		// and 10px of offset remain.
		int items = mScrollingOffset / h;
		int pos = mCurrentItem - items;
		if (mCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			items = mCurrentItem;
			pos = 0;
		} else if (pos >= count) {
			items = mCurrentItem - count + 1;
			pos = count - 1;
		}
		mScrollingOffset -= items * h;
		if (pos != mCurrentItem) {
			changeItem(pos);
		}
		invalidate();
	}

	private void startScrolling() {
		if (!mScrollingPerformed) {
			mScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrollingPerformed) {
			mScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 对齐到最近的条目
	 */
	private void justify() {
		int h = getItemHeight();
		int offset = mScrollingOffset;
		// Snaps to a neighbour only if the offset is past half a row toward one that exists.
		// Example: h 80, offset 50 and a previous item give distance -30; the animation feeds +30,
		// the offset reaches 80 and folds into the previous item with offset 0.
		if (offset > h / 2 && (mCyclic || mCurrentItem > 0)) {
			offset -= h;
		} else if (offset < -h / 2 && (mCyclic || mCurrentItem < getItemsCount() - 1)) {
			offset += h;
		}
		if (offset != 0) {
			mJustifying = true;
			startAnimation(offset, JUSTIFY_DURATION);
		} else {
			mJustifying = false;
			finishScrolling();
		}
	}

	private void startAnimation(int distance, int duration) {
		mLastScrollY = 0;
		// The Scroller starts from 0, matching the reset of mLastScrollY.
		mScroller.startScroll(0, 0, 0, distance, duration);
		post(mAnimationStep);
	}

	private void stopAnimation() {
		// Dropping the posted step as well as finishing the Scroller keeps an old step from
		// running into the next animation.
		removeCallbacks(mAnimationStep);
		mScroller.forceFinished(true);
	}

	private final Runnable mAnimationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int currY = mScroller.getCurrY();
			// Previous minus current, so Scroller motion toward positive Y scrolls the content up
			// toward later items.
			int delta = mLastScrollY - currY;
			mLastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// A finished fling moves on to justify, and a finished snap ends scrolling.
			if (more && !mScroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (mJustifying) {
				mJustifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Stops posted steps once the view leaves the window.
		stopAnimation();
		super.onDetachedFromWindow();
	}
}
