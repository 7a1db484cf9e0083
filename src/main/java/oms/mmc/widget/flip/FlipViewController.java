/*
 * A FrameLayout that shows one adapter item at a time, handing the previous page view back as
 * convertView, and turns pages when a swipe along the chosen axis ends. On a turn the outgoing
 * page is drawn into a bitmap shown in an overlay ImageView that slides away while the new page is
 * bound underneath. The overlay exists only after setupFlipView; without it pages change with no
 * animation. Adapter changes rebind the current position through refreshPage, and onPause/onResume
 * switch flipping off and on, onPause also ending any running animation.
 */
package oms.mmc.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 翻页控件：一次显示Adapter的一页，手指滑动翻到下一页或上一页。
 * 翻页时把旧页画成一张图片（格式见{@link #setAnimationBitmapFormat(Bitmap.Config)}），让它滑出去。
 */
public class FlipViewController extends FrameLayout {

	/** 上下滑动翻页 */
	public static final int VERTICAL = 0;
	/** 左右滑动翻页 */
	public static final int HORIZONTAL = 1;

	/**
	 * Slide length in milliseconds.
	 */
	private static final int FLIP_DURATION = 300;

	private int mFlipOrientation = VERTICAL;
	private Bitmap.Config mBitmapFormat = Bitmap.Config.ARGB_8888;

	private Adapter mAdapter;
	/**
	 * Both a change and an invalidation rebind the page; refreshPage clamps the position.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshPage();
		}

		@Override
		public void onInvalidated() {
			refreshPage();
		}
	};
	private int mPosition = 0;

	/** 当前页（旧页的View会作为convertView重用） */
	private View mPageView;
	/** 翻页动画时盖在上面的旧页图片 */
	private ImageView mFlipImage;
	private Bitmap mFlipBitmap;
	private Animation mFlipAnimation;

	/**
	 * Cleared by onPause; it is only checked on ACTION_UP, so a gesture is still tracked while
	 * paused.
	 */
	private boolean isEnableFlip = true;
	/**
	 * Travel in pixels needed before movement counts as a flip.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	 */
	private boolean isTracking = false;

	public FlipViewController(Context context) {
		this(context, null);
	}

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param orientation {@link #VERTICAL}或{@link #HORIZONTAL}
	 */
	public void setFlipOrientation(int orientation) {
		mFlipOrientation = orientation;
	}

	/**
	 * 翻页动画所用图片的格式，如RGB_565省内存
	 */
	public void setAnimationBitmapFormat(Bitmap.Config format) {
		mBitmapFormat = format;
	}

	/**
	 * 建立翻页动画用的图层，在setAdapter之前调用
	 */
	public void setupFlipView() {
		if (mFlipImage == null) {
			mFlipImage = new ImageView(getContext());
			mFlipImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mFlipImage.setVisibility(View.GONE);
			// Added after any existing children so it is on top; pages are always inserted at
			// index 0 beneath it.
			addView(mFlipImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// A new adapter starts at its first item.
		mPosition = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		refreshPage();
	}

	public void onResume() {
		isEnableFlip = true;
	}

	/**
	 * 停止正在进行的翻页动画
	 */
	public void onPause() {
		isEnableFlip = false;
		endFlipAnimation();
	}

	/**
	 * 下一页，已是最后一页时返回false
	 */
	private boolean flipToNext() {
		// forward makes the old page slide toward negative x or y.
		return flipTo(mPosition + 1, true);
	}

	/**
	 * 上一页，已是第一页时返回false
	 */
	private boolean flipToPrevious() {
		return flipTo(mPosition - 1, false);
	}

	private boolean flipTo(int position, boolean forward) {
		// An out-of-range target changes nothing and starts no animation.
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return false;
		}
		// The snapshot must come before the rebinding, because mPageView is reused as convertView
		// and would already show the new page.
		startFlipAnimation(forward);
		mPosition = position;
		refreshPage();
		return true;
	}

	/**
	 * 按当前位置向Adapter取页；数据变少时退到最后一页，没有数据时不显示页
	 */
	private void refreshPage() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			// The page view is hidden, not removed, so it can be reused later.
			mPosition = 0;
			if (mPageView != null) {
				mPageView.setVisibility(View.GONE);
			}
			return;
		}
		if (mPosition >= count) {
			mPosition = count - 1;
		}
		// When the adapter returns the same view it is only shown again; a different view replaces
		// the old one at index 0.
		View view = mAdapter.getView(mPosition, mPageView, this);
		if (view != mPageView) {
			if (mPageView != null) {
				removeView(mPageView);
			}
			mPageView = view;
			// 放在动画图层下面
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mPageView.setVisibility(View.VISIBLE);
	}

	private void startFlipAnimation(boolean forward) {
		// Ends any earlier slide first, freeing its bitmap.
		endFlipAnimation();
		// Without an overlay, a page or a size there is nothing to animate and the page simply
		// changes.
		if (mFlipImage == null || mPageView == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// A full-size bitmap per flip: e.g. 1080x1920 in ARGB_8888 is 8,294,400 bytes, and RGB_565
		// takes half.
		mFlipBitmap = Bitmap.createBitmap(getWidth(), getHeight(), mBitmapFormat);
		mPageView.draw(new Canvas(mFlipBitmap));
		mFlipImage.setImageBitmap(mFlipBitmap);
		mFlipImage.setVisibility(View.VISIBLE);

		// Relative to self, so 1 means one full width or height; forward slides left or up, the
		// same way as the swipe that asks for the next page.
		float distance = forward ? -1 : 1;
		final TranslateAnimation animation;
		if (mFlipOrientation == HORIZONTAL) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, distance,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, distance);
		}
		animation.setDuration(FLIP_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				post(new Runnable() {
					@Override
					public void run() {
						// 只结束这一次的动画，已被新的翻页替换时不动
						if (mFlipAnimation == animation) {
							endFlipAnimation();
						}
					}
				});
			}
		});
		mFlipAnimation = animation;
		mFlipImage.startAnimation(animation);
	}

	private void endFlipAnimation() {
		// Cleared first so any pending end callback sees a different animation and does nothing.
		mFlipAnimation = null;
		if (mFlipImage != null) {
			mFlipImage.clearAnimation();
			mFlipImage.setVisibility(View.GONE);
			// The image is detached before the bitmap is recycled, so the ImageView never holds a
			// recycled bitmap.
			mFlipImage.setImageDrawable(null);
		}
		if (mFlipBitmap != null) {
			mFlipBitmap.recycle();
			mFlipBitmap = null;
		}
	}

	/**
	 * 沿翻页方向移动超过touchSlop时由本控件接管触摸，子View不再收到
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once the movement counts as a flip this returns true, the child gets a cancel and the
		// rest of the gesture goes to onTouchEvent, using the down point saved here.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			isTracking = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTracking && isFlipGesture(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			isTracking = true;
			// Claiming the down keeps the rest of the gesture here when no child takes it.
			return true;
		case MotionEvent.ACTION_UP:
			if (isTracking && isEnableFlip && isFlipGesture(event)) {
				// A negative delta (finger moved left or up) goes to the next page, anything else
				// to the previous one.
				float delta = mFlipOrientation == HORIZONTAL ? event.getX() - mDownX : event.getY() - mDownY;
				if (delta < 0) {
					flipToNext();
				} else {
					flipToPrevious();
				}
			}
			isTracking = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			isTracking = false;
			return true;
		}
		// Moves are claimed only while a gesture is tracked.
		return isTracking;
	}

	/**
	 * 沿翻页方向移动超过touchSlop，且比另一个方向移动得多
	 */
	private boolean isFlipGesture(MotionEvent event) {
		// The flip axis must pass the slop and beat the other axis, so diagonal drags mostly stay
		// with the children.
		float dx = Math.abs(event.getX() - mDownX);
		float dy = Math.abs(event.getY() - mDownY);
		if (mFlipOrientation == HORIZONTAL) {
			return dx > mTouchSlop && dx > dy;
		}
		return dy > mTouchSlop && dy > dx;
	}
}
