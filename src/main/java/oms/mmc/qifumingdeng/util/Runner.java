/*
 * Drives per-frame drawing and touch routing for a MySurfaceView. The constructor gives the view a
 * draw callback that calls onDraw, and registers this object as the view's touch handler. init
 * builds firstList, whose first step paints the background and then translates the canvas by the
 * window offset, so every Painter drawn afterwards is shifted by it. asOperate shifts each touch
 * event back by the same offset before handing it to the down, move or up handler in TouchOperate.
 */
package oms.mmc.qifumingdeng.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

import oms.mmc.qifumingdeng.util.Operatable.AstrictOperate;
import oms.mmc.qifumingdeng.util.Operatable.FreeOperate;
import oms.mmc.qifumingdeng.view.MySurfaceView;

public class Runner implements AstrictOperate<Object, MotionEvent>{
	/**
	 * 用于标记是否退出绘制
	 */
	public boolean isBreakDrawing = false; 

	/**
	 * activity
	 */
	private Activity activity; 

	/**
	 * surface view
	 */
	private MySurfaceView mySurfaceView;



	/**
	 * SurfaceView 窗口的 Width
	 */
	private int surfaceViewWidth;

	/**
	 * SurfaceView 窗口的 Height
	 */
	private int surfaceViewHeight;



	/**
	 * 背景 Bitmap
	 */
	private Bitmap backgroudBitmap;

	/**
	 * 背景的Operate
	 */
	private FreeOperate<Canvas> drawBackgroud;

	/**
	 * 屏幕参数
	 */
	public DisplayMetrics  displayMetrics;


	/**
	 * 每帧最先执行的绘制操作队列
	 */
	private ArrayList<Operatable.FreeOperate<Canvas>> firstList;



	/**
	 * 窗口X偏移量，SurfaceView 的拖动量在这里进行设置 <br>
	 */
	private float postWindowX;
	/**
	 * 窗口y偏移量，SurfaceView 的拖动量在这里进行设置
	 */
	private float postWindowY;

	/**
	 * Paint used by the default background step; the constructor sets its color to transparent,
	 * and drawPaint fills the whole canvas with it.
	 */
	private Paint rPaint;
	/**
	 * 界面上的绘制元素
	 */
	private ArrayList<Painter> painterList;

	/**
	 * 这里是处理touch事件的 TouchOperate
	 */
	private TouchOperate touchOperate;
	/**
	 * 创建线程上的 handler，用于 post 任务
	 */
	private Handler mainHandler ;
	
	/**
	 * Optional callbacks fired with a null argument after onPainted and onPainting notify the
	 * view; when one is null, nothing extra runs.
	 */
	public Operatable.FreeOperate<Object> onPaintedOperate;
	public Operatable.FreeOperate<Object> onPaintingOperate;
	
	public void onPainting() {
		mySurfaceView.applyToDraw(2);
		if(onPaintingOperate!=null)
			onPaintingOperate.frOperate(null);
	}

	public void onPainted() {
		mySurfaceView.applyToDraw(-1);
		if(onPaintedOperate!=null)
			onPaintedOperate.frOperate(null);
	}

	public Runner(Activity activity,MySurfaceView mySurfaceView){
		this.activity = activity;
		this.mySurfaceView = mySurfaceView;
		
		// Bound to the thread that builds the Runner, so setSurfaceViewSize applies its layout
		// change on that thread; that thread needs a Looper or this constructor throws.
		mainHandler = new Handler();
		
		//得到 Canvas 进行 绘画
		mySurfaceView.setDrawOperate(new AstrictOperate<Object, Canvas>() {
			@Override
			public Object asOperate(Canvas object) {
				onDraw( object);
				return null;
			}
		});
		
		//MySurfaceView 的触摸操作由 Runner 来处理
		mySurfaceView.setTouchOperate(this);

		displayMetrics = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		rPaint = new Paint();
		rPaint.setColor(Color.TRANSPARENT);
		drawBackgroud = new FreeOperate<Canvas>() {
			@Override
			public <F> F frOperate(Canvas canvas) {
				canvas.drawPaint(rPaint);
				return null;
			}
		};
		
		init();
	}

	public Runner(Runner runner) {
		this.activity = runner.activity;
		this.mySurfaceView =runner.mySurfaceView;
		mainHandler = runner.mainHandler;		
		displayMetrics = runner.displayMetrics;
		rPaint = runner.rPaint;
		drawBackgroud = runner.drawBackgroud;
		// Replaces the source runner's callbacks, so its onPainted and onPainting are forwarded to
		// whatever callback is set on this copy at the time of the call.
		runner.onPaintedOperate = new FreeOperate<Object>() {
			@Override
			public <F> F frOperate(Object t) {
				if(onPaintedOperate!=null)
					onPaintedOperate.frOperate(null);
				return null;
			}
		};
		runner.onPaintingOperate = new FreeOperate<Object>() {
			@Override
			public <F> F frOperate(Object t) {
				if(onPaintingOperate!=null)
					onPaintingOperate.frOperate(null);
				return null;
			}
		};
		// Shares firstList, painterList and touchOperate by reference, so painters added through
		// either runner go into the same list.
		init(runner);
	}
	
	
	public Bitmap getBackgroudBitmap() {
		return backgroudBitmap;
	}
	
	/**
	 * 设置背景图片 ，图片会自动缩放至屏幕大小
	 * @param backgroudBitmap
	 */
	public void setBackgroudBitmap(Bitmap backgroudBitmap){
		// Scaled to the display size, not the surface view size; for example, a 480x800 image on a
		// 1080x1920 display is stored at 1080x1920.
		this.backgroudBitmap=ChangeBitmap.resizeBitmap(backgroudBitmap, displayMetrics.widthPixels, displayMetrics.heightPixels);
		// The first firstList step reads drawBackgroud on every frame, so replacing it here takes
		// effect on the next frame without rebuilding the list.
		drawBackgroud = new FreeOperate<Canvas>() {
			@Override
			public <F> F frOperate(Canvas canvas) {
				canvas.drawBitmap(Runner.this.backgroudBitmap, 0, 0, null);
				return null;
			}
		};
	}



	/**
	 * @return 返回当前 屏幕参数
	 */
	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/**
	 * @return 的Activity
	 */
	public Activity getActivity() {
		return activity;
	}



	public void setRunner(Runner runner) {
	}


	/**
	 * 设置 surfaceView的窗口 大小
	 * @param width
	 * @param height
	 */
	public void setSurfaceViewSize(final int width,final int height) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The cast assumes the view's parent is a LinearLayout; any other layout makes it
				// throw ClassCastException.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getMySurfaceView().getLayoutParams();  

				// A zero or negative value leaves that dimension and its stored size unchanged;
				// the stored sizes stay 0 until this posted task has run.
				if (height>0) {
					params.height = height;
					surfaceViewHeight = height;
				}
				if (width>0) {
					params.width = width;    
					surfaceViewWidth = width;
				}
				getMySurfaceView().setLayoutParams(params);  
			}
		});
	}

	/**
	 * 沿用另一个 Runner 的数据进行初始化
	 * @param runner
	 */
	protected void init(Runner runner) {
		this.firstList = runner.firstList;
		postWindowY = 0;
		postWindowX = 0;
		this.painterList = runner.painterList;
		this.touchOperate = runner.touchOperate;
	}

	protected void init() {
		// Steps in firstList run before any Painter on each frame; this one must stay at index 0,
		// because its translate applies to everything drawn after it.
		firstList = new ArrayList<Operatable.FreeOperate<Canvas>>();
		firstList.add(new FreeOperate<Canvas>() {
			@Override
			public <F> F frOperate( Canvas canvas) {
				drawBackgroud.frOperate(canvas);
				
				//这里加入窗口偏移量，之后的绘制都按偏移后的位置进行
				canvas.translate(postWindowX, postWindowY);	
				return null;
			}
		});

		postWindowY = 0;
		postWindowX = 0;
		painterList = new ArrayList<Painter>();
		this.touchOperate = new TouchOperate();
	}

	public ArrayList<Painter> getPainterList() {
		return painterList;
	}

	/**
	 * 设置背景图片
	 * @param id
	 */
	public void setbackgroudDrawableId(int id) {
		backgroudBitmap = BitmapFactory.decodeResource(activity.getResources(), id);
		setBackgroudBitmap(backgroudBitmap);
	}

	public void setbackgroudDrawableId(int id,Resources resources){
		backgroudBitmap = BitmapFactory.decodeResource(resources, id);
		setBackgroudBitmap(backgroudBitmap);
	}

	/**
	 * 该方法被 MySurfaceView 调用，在这里进行 绘画事件
	 * @param canvas
	 */
	private void onDraw(Canvas canvas) {
		// Sprite keeps this canvas in static state, so every sprite drawn during this frame uses
		// it.
		Sprite.setDefaultCanvas(canvas);  //所有的Sprite 画笔 都 取得同一个 Canvas
		
		for (int i=0;i<firstList.size();i++) {
			firstList.get(i).frOperate(canvas);
		}
		
		for(int i=0;i<painterList.size();i++) {
			painterList.get(i).onDraw();
			// The flag is checked after each painter draws and is cleared once it is consumed, so
			// it cuts only the rest of this frame; if painter 1 of 4 sets it, painters 2 and 3 are
			// skipped now and all four draw on the next frame.
			if (isBreakDrawing) {//被标记中断时停止本帧后续的绘制
				isBreakDrawing = false;
				break;
			}
		}
	}

	@Override
	public Object asOperate(MotionEvent object) {
		// Moves the event into the shifted drawing coordinates: with an offset of (100, 50), a
		// touch at (300, 200) reaches the handlers as (200, 150). The event object itself is
		// modified.
		object.offsetLocation(-postWindowX, -postWindowY);//每个touch事件都减去窗口偏移量
		// Compares the whole action value, so only single-pointer DOWN, MOVE and UP reach the
		// handlers; cancel and secondary-pointer actions are ignored.
		if (object.getAction() ==MotionEvent.ACTION_MOVE) {
			if (touchOperate.actionMoveOperate!=null)
				touchOperate.actionMoveOperate.asOperate(object);
		}else if (object.getAction() ==MotionEvent.ACTION_DOWN) {
			if (touchOperate.actionDownOperate!=null)
				touchOperate.actionDownOperate.asOperate(object);
		}else if ((object.getAction() ==MotionEvent.ACTION_UP)){
			if (touchOperate.actionUpOperate!=null)
				touchOperate.actionUpOperate.asOperate(object);
		}
		return null;
	}

	public TouchOperate getTouchOperate() {
		return touchOperate;
	}

	public MySurfaceView getMySurfaceView() {
		return mySurfaceView;
	}

	public int getSurfaceViewWidth() {
		return surfaceViewWidth;
	}

	public int getSurfaceViewHeight() {
		return surfaceViewHeight;
	}

	public ArrayList<Operatable.FreeOperate<Canvas>> getFirstList() {
		return firstList;
	}

	public float getPostWindowX() {
		return postWindowX;
	}

	/**
	 * Sets the drag offset that the background step reads on each frame and that asOperate reads
	 * for each touch event.
	 */
	public void setPostWindowXY(float left,float top) {
		this.postWindowY = top;
		this.postWindowX = left;
	}

	public float getPostWindowY() {
		return postWindowY;
	}


	/**
	 * Holds the three callbacks that asOperate dispatches to; any callback left null is skipped.
	 */
	public static class TouchOperate{
		public Sprite touchSprite;
		public MotionEvent event;

		public AstrictOperate<Object, MotionEvent> 	actionDownOperate;
		public AstrictOperate<Object, MotionEvent> 	actionMoveOperate;
		public AstrictOperate<Object, MotionEvent> 	actionUpOperate;
	}

	/**
	 * 
	 * @return  Runner的 Handler
	 */
	public Handler getMainHandler() {
		return mainHandler;
	}


}
