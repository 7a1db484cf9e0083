/*
 * Abstract base for drawable elements that keeps a paint, an id, a context, a position and a size.
 * The constructor hands its argument to the subclass's init before placing the element, so init is
 * where width and height must be set when centre coordinates are used. Position is always stored
 * as the top-left corner, and the centre setters subtract offsets fixed by setCentre. One Canvas
 * is shared statically by every instance.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画笔初始类，也是一个组件的基类
 * 
 * @param <T>
 *            类型参数，对元素进行生成而需要的参数类型
 */
public abstract class Painter<T> {

	/**
	 * 画笔对象
	 */
	private Paint myPaint;

	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1; // 给出的ID

	public int getId() {
		return id;
	}

	/**
	 * ID设置，尽量不要变
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	public Paint getMyPaint() {
		return myPaint;
	}

	public void setMyPaint(Paint myPaint) {
		this.myPaint = myPaint;
	}

	public static void setDefaultCanvas(Canvas defaultCanvas) {
		Painter.defaultCanvas = defaultCanvas;
	}

	/**
	 * 上下文，在此画笔中不会操作，只是为了子类以方便
	 */
	protected Context context;

	/**
	 * X坐标，Y坐标
	 */
	protected float x, y;

	/**
	 * 宽度，高度
	 */
	protected float width, height;

	/**
	 * 默认Canvas
	 */
	private static Canvas defaultCanvas;

	/**
	 * 构造函数
	 */
	public Painter(T t, float x, float y, Context context, boolean isCentreCoord) {
		this.context = context;
		// Runs before the subclass's own field initializers and constructor body, so init must not
		// rely on them; context is already set at this point.
		init(t);
		if (isCentreCoord) {
			// Offsets come from the size that init set; for example, width 100, height 40 and
			// centre (200, 80) give top-left (150, 60).
			setCentre();
			setcX(x);
			setcY(y);
		} else {
			setX(x);
			setY(y);
		} 
	}

	/**
	 * 初始化方法,在构造被调用
	 * 
	 * @param t
	 *            初始化所需的参数
	 */
	protected abstract void init(T t);

	/**
	 * 是否为中心坐标
	 */
	public boolean isCentreCoord;

	/**
	 * 重绘函数
	 */
	public abstract void onDraw();

	/**
	 * 设置宽度或高度改变的函数
	 */
	public abstract void reSetSize();

	// 中心坐标的偏移值
	protected float kewingX, kewingY;

	/**
	 * 设置为中心坐标,按当前宽高计算偏移值
	 */
	public void setCentre() {
		// Offsets are captured now; later size changes do not update them until setCentre runs
		// again.
		kewingX = getWidth() / 2;
		kewingY = getHeight() / 2;
	}

	/**
	 * 获取左上X坐标
	 * 
	 * @return
	 */
	public float getX() {
		return x;
	}

	/**
	 * 获取中心X坐标
	 */
	public float getcX() {
		// Uses the current width, unlike setcX, which uses the stored offset.
		return x + width / 2;
	}

	/**
	 * 设置中心x坐标
	 */
	public void setcX(float scX) {
		x = scX - kewingX;
	}

	/**
	 * 设置左上x坐标
	 */
	public void setX(float sX) {
		this.x = sX;
	}

	/**
	 * 获取左上Y坐标
	 * 
	 * @return
	 */
	public float getY() {
		return y;
	}

	/**
	 * 获取中心Y坐标
	 * 
	 * @return
	 */
	public float getcY() {
		return y + height / 2;
	}

	/**
	 * 设置中心Y坐标
	 * 
	 * @param scY
	 */
	public void setcY(float scY) {
		y = scY - kewingY;
	}

	/**
	 * 设置Y坐标
	 * 
	 * @param sY
	 */
	public void setY(float sY) {
		this.y = sY;
	}

	/**
	 * 获取宽度
	 * 
	 * @return
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 设置宽度
	 */
	public void setWidth(int sWidth) {
		this.width = sWidth;
	}

	/**
	 * 获取高度
	 * 
	 * @return
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 设置高度
	 */
	public void setHeight(int sHeight) {
		this.height = sHeight;
	}

	/**
	 * 获取Canvas对象画板对象
	 * 
	 * @return
	 */
	public static Canvas getDefaultCanvas() {
		return defaultCanvas;
	}

}
