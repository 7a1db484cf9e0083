/*
 * Lays out a base image and a set of adapter views placed evenly on a circle around a center view,
 * and turns them together by touch. Each setter queues onPreDraw, which fits the image, sizes the
 * circle and places the items once they are measured. Touches on the image or on any item go to
 * onEvent. onEvent turns a drag into an angle relative to the press. On release it snaps to the
 * nearest multiple of the item angle with a timed animation. mLastRotation carries the settled
 * angle between gestures, and every angle is in whole degrees.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import oms.mmc.R;

/**
 * 一个可以做圆形转动的布局
 * 
 */
public class RotationLayout extends LinearLayout implements ViewTreeObserver.OnPreDrawListener, View.OnTouchListener {
	private ViewGroup mBaguaLayout; // 中间盘面
	private AbsoluteLayout mDiagramsLayout; // 每个圆点的布局
	private ImageView mLuoPanImageView; // 底下图
	private float mLuoPanPx; // 底下图旋转中心点x
	private float mLuoPanPy; // 底下图旋转中心点y

	private float rotationRadius; // 每个盘面子项旋转半径
	private float diagramsRadius; // 每个盘面子项半径
	private PointF mDiagramsPoint; // 每个盘面子项上某一个点的坐标

	private int oldRotation = 0; // 按下时的旋转的角度
	private int newRotation = 0; // 这次按下旋转相对按下的旋转角度
	/**
	 * The settled angle after each release; the next drag adds its delta to this value.
	 */
	private int mLastRotation = 0; // 上次旋转角度
	private int mDegress = 0; // 每项所占角度，360除以项数

	/**
	 * Press point in the item's own coordinates, kept so the release can measure how far the
	 * finger went.
	 */
	private Point mTempDownPoint;

	/**
	 * Created on the constructing thread, so the animation steps posted to it run on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The base matrix(底图的矩阵)
	 */
	private Matrix mBaseMatrix = new Matrix();

	private boolean isRotating = false; // 是否正在转动
	private boolean isPostTranslation; // 是否正在自动转自定位置
	private boolean isEnableTouch = true; // 是否支持touch事
	private boolean isMoving = false; // isDown后 是否有移动

	/**
	 * Snap animation length in milliseconds, on the same System.currentTimeMillis clock the
	 * animations read.
	 */
	private final static int ANIMATION_TIME = 300;

	public RotationLayout(Context context) {
		super(context);
		init(context);
	}

	public RotationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		// The inflated layout must contain the three ids below; the MATRIX scale type lets
		// rotation set the image's whole transform.
		inflate(context, R.layout.oms_mmc_rotation_layout, this);
		mBaguaLayout = (ViewGroup) findViewById(R.id.center_layout);
		mDiagramsLayout = (AbsoluteLayout) findViewById(R.id.diagrams_layout);
		mLuoPanImageView = (ImageView) findViewById(R.id.luopan_imageview);
		mLuoPanImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Only the image and the item views get this listener; the center view is not wired to it.
		mLuoPanImageView.setOnTouchListener(this);

	}

	public void setAdapter(BaseAdapter adapter) {
		if (adapter != null) {
			// Each item spans 360 / count whole degrees, so 7 items give 51 and leave 3 degrees
			// unspread; no items span 0, as before any adapter.
			mDegress = adapter.getCount() == 0 ? 0 : 360 / adapter.getCount();
			// Each call replaces the earlier items; views start at 0,0 and get their real places
			// from translation after onPreDraw.
			mDiagramsLayout.removeAllViews();
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, mDiagramsLayout);
				view.setOnTouchListener(this);
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
				mDiagramsLayout.addView(view, params);
			}
			setListener();
		}
	}

	public void setMainImageViewBitmap(Bitmap bitmap) {
		mLuoPanImageView.setImageBitmap(bitmap);
		setListener();
	}

	public void setMainImageDrawable(Drawable drawable) {
		mLuoPanImageView.setImageDrawable(drawable);
		setListener();
	}

	public void setMainImageResource(int resId) {
		mLuoPanImageView.setImageResource(resId);
		setListener();
	}

	public void addCenterView(View centerView) {
		mBaguaLayout.addView(centerView);
		setListener();
	}

	/**
	 * Adds the pre-draw hook and asks for layout, so onPreDraw recomputes the geometry after the
	 * new content is measured; onPreDraw removes the hook, so each call gives one pass.
	 */
	private void setListener() {
		getViewTreeObserver().addOnPreDrawListener(this);
		requestLayout();
	}

	private void onEvent(int action, float rawX, float rawY, float x, float y) {
		// With touch disabled the gesture is dropped here, though onTouch still consumes it and
		// tracks isMoving.
		if (!isEnableTouch)
			return;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stores the press angle and restarts newRotation from the settled angle, so a tap
			// without movement releases at the settled angle.
			oldRotation = getRotation(rawX, rawY, x, y);
			newRotation = mLastRotation;
			break;
		case MotionEvent.ACTION_UP:
			int ajustDegress = 0;
			if (mDegress != 0) {
				// Java's % keeps the sign of newRotation, so a negative drag gives a negative
				// remainder.
				ajustDegress = newRotation % mDegress;
			}
			if (ajustDegress != 0) {
				/**
				 * 1)计算当前的旋转角度与期待定位角度的(逆)顺时针偏移量<br>
				 * 2)取较近的定位角度<br>
				 * 3)启动动画
				 */
				int targetAngle1 = newRotation / mDegress * mDegress;
				// targetAngle2 is one step further from zero in the drag's sign; with mDegress 45,
				// newRotation 100 gives 90 and 135 and picks 90, while -70 gives -45 and -90 and
				// picks -90, since 20 < 25.
				int targetAngle2 = targetAngle1
						+ mDegress
						* (newRotation / Math.abs(newRotation));
				if (Math.abs(newRotation - targetAngle1) > Math.abs(targetAngle2
						- newRotation)) {
					// mLastRotation takes the target before the animation ends, so a new drag
					// starts from the target angle.
					mLastRotation = targetAngle2;
					rotationAndTranslationTo(targetAngle2, ANIMATION_TIME);
				} else {
					mLastRotation = targetAngle1;
					rotationAndTranslationTo(targetAngle1, ANIMATION_TIME);
				}
			} else {
				mLastRotation = newRotation;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// newRotation is absolute, measured from the settled angle, so repeated MOVE events do
			// not add up.
			int addAngle = getRotation(rawX, rawY, x, y) - oldRotation;
			newRotation = mLastRotation + addAngle;
			if (addAngle != 0) {
				rotationAndTranslation(newRotation);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Image touches arrive in image coordinates; the pivot is the center of the largest
		// top-left square, e.g. a 400x300 view gives 150,150. This layout's size is used while the
		// image is unmeasured.
		if (view == mLuoPanImageView) {
			int innerWith = mLuoPanImageView.getWidth();
			int innerHeight = mLuoPanImageView.getHeight();
			if (innerWith != 0 && innerHeight != 0) {
			} else {
				innerWith = getWidth();
				innerHeight = getHeight();
			}
			float cpX = innerWith / 2.0f;
			float cpY = innerHeight / 2.0f;
			cpX = Math.min(cpX, cpY);
			cpY = cpX;
			onEvent(event.getAction(), event.getX(), event.getY(), cpX, cpY);
		} else {
			// Item touches are shifted by the item's left and top into mDiagramsLayout space, and
			// the pivot is the midpoint of mDiagramsLayout's bounds.
			float eventX = event.getX() + view.getLeft();
			float eventY = event.getY() + view.getTop();
			float cpX = (mDiagramsLayout.getLeft() + mDiagramsLayout
					.getRight()) / 2.0f;
			float cpY = (mDiagramsLayout.getTop() + mDiagramsLayout.getBottom()) / 2.0f;
			onEvent(event.getAction(), eventX, eventY, cpX, cpY);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				mTempDownPoint = new Point((int) event.getX(),
						(int) event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				isMoving = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int tempX = (int) event.getX();
				int tempY = (int) event.getY();
				// A release more than 5 pixels in straight line from the press counts as moved;
				// offsets of 3 and 4 give 5, which does not.
				isMoving = (int) Math.hypot(tempX - mTempDownPoint.x, tempY
						- mTempDownPoint.y) > 5;
			}

		}
		// Returning true consumes every event, so this listener keeps getting MOVE and UP for the
		// whole gesture.
		return true;
	}

	/**
	 * 设置底图和盘面子项的角度
	 * 
	 * @param degrees
	 */
	public void rotationAndTranslation(int degrees) {
		rotation(degrees);
		translation(degrees);
	}

	/**
	 * 设置底图旋转角度
	 */
	public void rotation(int degrees) {
		// Starts from a copy of mBaseMatrix each time, so degrees is an absolute angle and
		// rotations never pile up.
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postRotate(degrees, mLuoPanPx, mLuoPanPy);
		mLuoPanImageView.setImageMatrix(matrix);
	}

	/**
	 * 设置盘面子项的角度
	 */
	public void translation(int degrees) {
		// Needs onPreDraw to have run, since it sets mDiagramsPoint; items are centered on this
		// layout's middle, not on the image pivot.
		float cpX = getWidth() / 2.0f;
		float cpY = getHeight() / 2.0f;

		for (int i = 0; i < mDiagramsLayout.getChildCount(); i++) {
			// Item i sits mDegress*i further round; the extra 180 and the minus sign put item 0 at
			// degrees 0 straight above center, since sweep -π gives px 0 and py -rotationRadius.
			float sweep = -(float) Math.toRadians((mDegress * i + degrees + 180));
			double px = mDiagramsPoint.x * Math.cos(sweep) + mDiagramsPoint.y
					* Math.sin(sweep);
			double py = mDiagramsPoint.x * Math.sin(sweep) + mDiagramsPoint.y
					* Math.cos(sweep);

			View view = mDiagramsLayout.getChildAt(i);
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view
					.getLayoutParams();
			// Subtracting diagramsRadius shifts the top-left so the center of a view as wide as it
			// is tall lands on the circle.
			params.x = (int) (cpX + px - diagramsRadius);
			params.y = (int) (cpY + py - diagramsRadius);
			view.setLayoutParams(params);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 计算当前坐标与圆点的角度值
	 */
	private int getRotation(float rawX, float rawY, float x, float y) {
		// Angle in degrees, -180 to 180 truncated toward zero, of the vector from the touch point
		// to the pivot; callers use only differences of it.
		float delta_x = x - rawX;
		float delta_y = y - rawY;
		float radians = (float) Math.atan2(delta_y, delta_x);
		return (int) Math.toDegrees(radians);
	}

	/**
	 * 在指定时间内平移盘面子项。
	 * 
	 * @param toDegree
	 * @param animTime
	 */
	public void postTranslation(final int toDegree,
			final float animTime){
		isPostTranslation = true;
		final long startTime = System.currentTimeMillis();
		// Degrees per millisecond; the items run from oldRotation to oldRotation plus toDegree
		// over animTime, and the image stays where it is.
		final float degreePreTime = toDegree / animTime;

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();

				// Clamping makes the last step land exactly on the end angle; steps are posted
				// without delay until animTime has passed.
				float elapsedTime = Math.min(animTime, currentTime
						- startTime);

				int degressTemp = (int) (oldRotation + degreePreTime
						* elapsedTime);

				translation(degressTemp);

				if (elapsedTime < animTime) {
					mHandler.post(this);
				} else {
					isPostTranslation = false;
				}
			}
		});
	}

	// ////////////////////////////////////
	// 这里是rotation的动画放法
	// ///////////////////////////////////
	public boolean rotationAndTranslationTo(int toDegree,
			final float animTime) {
		isRotating = true;
		final long startTime = System.currentTimeMillis();
		// Starts from newRotation, the release angle, since mLastRotation already holds the
		// target.
		final int fromDegree = newRotation;
		int i = 1;
		// i is the direction sign; 40 to 51 gives i 1 and 11/300 degrees per ms, and -40 to -51
		// gives i -1, each ending on the target.
		if (fromDegree <= 0 && fromDegree > toDegree) {
			i = -1;
		} else if (toDegree >= 0 && toDegree > fromDegree) {
			i = 1;
		} else if (toDegree >= 0 && toDegree < fromDegree) {
			i = -1;
		} else if (fromDegree <= 0 && fromDegree < toDegree) {
			i = 1;
		}

		final float degreePreTime = Math.abs(Math.abs(fromDegree)
				- Math.abs(toDegree))
				/ animTime * i;

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				long currentTime = System.currentTimeMillis();

				float elapsedTime = Math.min(animTime, currentTime
						- startTime);

				int degressTemp = (int) (fromDegree + degreePreTime
						* elapsedTime);

				rotationAndTranslation(degressTemp);

				if (elapsedTime < animTime) {
					mHandler.post(this);
				} else {
					isRotating = false;
				}
			}
		});

		return true;
	}

	/**
	 * 是否可触摸
	 * 
	 * @param isTouch
	 */
	public void setEnableTouch(boolean isTouch) {
		// Only gates onEvent; onTouch still returns true and updates isMoving.
		isEnableTouch = isTouch;
	}

	@Override
	public boolean onPreDraw() {
		// Removed first, so this setup runs once per setListener call and not on every frame.
		getViewTreeObserver().removeOnPreDrawListener(this);

		// +++++++++++++++++++++++++++++++++++++++
		// 配置显示的位置，这里需要明白这里主要是对显示的图片重新缩放。
		// 缩放成一个合适的宽度和高度
		int dwidth;
		int dheight;

		int vwidth;
		int vheight;

		Drawable mDrawable;

		int width = mLuoPanImageView.getWidth();
		int height = mLuoPanImageView.getHeight();
		if (width != 0 && height != 0) {
		} else {
			width = getWidth();
			height = getHeight();
		}

		// The image's drawing area inside its padding; the drawable is fitted into it centered
		// with its aspect kept, and the pivot is its middle.
		vwidth = width - mLuoPanImageView.getPaddingLeft()
				- mLuoPanImageView.getPaddingRight();
		vheight = height - mLuoPanImageView.getPaddingTop()
				- mLuoPanImageView.getPaddingBottom();

		mDrawable = mLuoPanImageView.getDrawable();

		if (mDrawable == null) {
			// With no drawable the source equals the view size, so the base matrix only maps the
			// view into the padded area.
			dwidth = width;
			dheight = height;
		} else {
			dwidth = mDrawable.getIntrinsicWidth();
			dheight = mDrawable.getIntrinsicHeight();
		}

		RectF mLuoPanSrc = new RectF();
		RectF mLuoPanDst = new RectF();
		mLuoPanSrc.set(0, 0, dwidth, dheight);
		mLuoPanDst.set(0, 0, vwidth, vheight);
		// 设置缩放
		mBaseMatrix.setRectToRect(mLuoPanSrc, mLuoPanDst, Matrix.ScaleToFit.CENTER);
		mLuoPanPx = vwidth / 2.0f;
		mLuoPanPy = vheight / 2.0f;
		// +++++++++++++++++++++++++++++++++++++++

		// 获取中间盘面半径
		float baguaRadius = Math.max(mBaguaLayout.getWidth(),
				mBaguaLayout.getHeight()) / 2.0f;
		// 获取底图半径
		float luopanRadius = Math.min(width, height) / 2.0f;

		// 每个子项的高度
		int child_item_height = 0;
		// The first item's height stands for every item.
		if (mDiagramsLayout.getChildCount() > 0) {
			child_item_height = mDiagramsLayout.getChildAt(0).getHeight();
		}

		// 计算每个点转动半径rotationRadius和子项半径diagramsRadius
		diagramsRadius = child_item_height / 2.0f;
		// Items sit one item height in from the image edge.
		rotationRadius = luopanRadius - child_item_height;

		// 盘面子项上的某一个点的坐标
		mDiagramsPoint = new PointF(0, rotationRadius);

		// 判断相邻的子项有没有相交
		float sweep = (float) Math.toRadians(mDegress);
		// Rotating (0, r) by one item angle gives the neighbor's center; halfLength is the squared
		// gap between neighbors and diameterLength the squared item diameter.
		float px = (float) (mDiagramsPoint.x * Math.cos(sweep) + mDiagramsPoint.y
				* Math.sin(sweep));
		float py = (float) (mDiagramsPoint.x * Math.sin(sweep) + mDiagramsPoint.y
				* Math.cos(sweep));

		float halfLength = px * px
				+ (py - mDiagramsPoint.y) * (py - mDiagramsPoint.y);

		// If neighbors overlap, rotationRadius grows until the chord 2r·sin(θ/2) equals the item
		// diameter; four 40-pixel items at 90° need about 28.3.
		float diameterLength = diagramsRadius * diagramsRadius * 4;

		// 说明有相交，需要重新计算rotationRadius（只有一项时没有相邻项）
		if (halfLength < diameterLength && mDegress < 360) {
			// 重新计算rotationRadius半径
			rotationRadius = (float) Math.sqrt((4 * diagramsRadius * diagramsRadius)
					/ (2 - 2 * Math.cos(sweep)));
		}
		// dr runs from the pivot to the ring's inner edge; a larger center view is shrunk to a
		// 2*dr square, which needs FrameLayout params on it.
		float dr = rotationRadius - diagramsRadius;
		// 判断中间图是否过大了
		if (dr < baguaRadius) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBaguaLayout
					.getLayoutParams();
			params.height = (int) (dr * 2);
			params.width = (int) (dr * 2);
			mBaguaLayout.setLayoutParams(params);
		}
		/**
		 * 再次计算确定盘面子项上的某一个点的坐标
		 */
		mDiagramsPoint.set(0, rotationRadius);
		// Places the items and resets the image to angle 0; returning false cancels this draw
		// pass.
		rotationAndTranslation(0);
		return false;
	}

}
