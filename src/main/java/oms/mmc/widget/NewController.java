/*
 * Draws a "new" badge in a corner of a host view until that view is seen pressed during a draw,
 * then stores the key as true in a private SharedPreferences file so the badge is not drawn again.
 * The host creates the controller, gives it a key (from layout attributes or setNewKey) and calls
 * draw(canvas, view) from its own drawing; with no key nothing is drawn. The badge is placed by
 * Gravity inside the view's visible area, and when no drawable was set a red dot is built lazily
 * and kept.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import oms.mmc.R;

/**
 * "新"标记：设置了key的控件在第一次被按下之前，在角上画一个标记；按下后记下这个key，以后不再画。
 * 记录保存在SharedPreferences里。
 */
public class NewController {
	/**
	 * One file is shared by every instance, so a key recorded by one controller also hides the
	 * badge for any other controller using the same key.
	 */
	static final String SHARED_PREF_FILE = "mmc_new_controller";

	private SharedPreferences mSp;
	private String mNewKey;
	private int mGravity = Gravity.TOP | Gravity.RIGHT;
	private Drawable mNewDrawable;
	private Context mContext;
	private final Rect mContainer = new Rect();
	private final Rect mBounds = new Rect();

	public NewController(Context context) {
		mContext = context;
		mSp = context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * 从布局属性读取newKey、newGravity、newDrawable
	 */
	public NewController(Context context, AttributeSet attrs) {
		this(context);
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.OMSMMCNewController);
		mNewKey = t.getString(R.styleable.OMSMMCNewController_newKey);
		// Without the attribute the gravity stays TOP|RIGHT.
		mGravity = t.getInt(R.styleable.OMSMMCNewController_newGravity, mGravity);
		Drawable d = t.getDrawable(R.styleable.OMSMMCNewController_newDrawable);
		if (d != null) {
			mNewDrawable = d;
		}
		t.recycle();
	}

	public void setNewKey(String key) {
		mNewKey = key;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setNewDrawable(int res) {
		setNewDrawable(mContext.getResources().getDrawable(res));
	}

	public void setNewDrawable(Drawable drawable) {
		mNewDrawable = drawable;
	}

	/**
	 * 在view上画标记；view被按下时记下key，标记从此不再显示
	 */
	public void draw(Canvas canvas, View view) {
		// Returns without drawing when there is no key or the key is already recorded as seen.
		if (mNewKey == null || mSp.getBoolean(mNewKey, false)) {
			return;
		}
		// The press is noticed only if draw runs while the view reports pressed; at that frame the
		// badge is skipped and the flag is written synchronously with commit.
		if (view.isPressed()) {
			mSp.edit().putBoolean(mNewKey, true).commit();
			return;
		}
		Drawable drawable = getNewDrawable();
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// The container is shifted by the scroll offsets so the badge stays at the visible corner
		// instead of the content origin.
		mContainer.set(view.getScrollX(), view.getScrollY(),
				view.getScrollX() + view.getWidth(), view.getScrollY() + view.getHeight());
		// Example: an unscrolled 200x100 view, a 20x20 badge and TOP|RIGHT give bounds (180, 0,
		// 200, 20).
		Gravity.apply(mGravity, w, h, mContainer, mBounds);
		drawable.setBounds(mBounds);
		drawable.draw(canvas);
	}

	/**
	 * 没有设置图片时是一个红色圆点
	 */
	private Drawable getNewDrawable() {
		if (mNewDrawable == null) {
			// The default dot is 10dp, e.g. 20px at density 2.0.
			int size = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(Color.RED);
			dot.setIntrinsicWidth(size);
			dot.setIntrinsicHeight(size);
			mNewDrawable = dot;
		}
		return mNewDrawable;
	}
}
