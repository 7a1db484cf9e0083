/*
 * Runs a background drawing loop that starts only when two start signals have both reached
 * applyToDraw: the surface callback adds 1 and a caller adds 2. Reaching 3 starts a MyLoop thread.
 * The thread repeatedly runs drawRun, which setDrawMode chooses. Both drawing modes end in onDraw,
 * which hands the canvas to the drawOperate callback. keyForDraw is the state shared by callers,
 * the surface callbacks and the loop thread.
 */
package oms.mmc.qifumingdeng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import oms.mmc.qifumingdeng.util.Operatable;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder = null;
	private volatile int keyForDraw; // -2表示已经终了线程，-1表示退出，0 表示不需要绘图，1表示一般，2表示onDraw，3表示都在绘制, 4为正常运行
	/**
	 * The thread sleeps this long after each drawRun call, so a frame's interval is this plus the
	 * drawing time.
	 */
	private int frequency = 50; // 循环间隔，毫秒单位
	
	public static int DRAWMODE_COMMON = 1; // 锁定画布直接画
	public static int DRAWMODE_ONDRAW = 2;// onDraw画
	
	private Operatable.AstrictOperate<Object, Canvas> drawOperate;
	private Operatable.AstrictOperate<Object, MotionEvent> touchOperate;
	private Runnable drawRun;

	public MySurfaceView(Context context) {
		super(context);
		holder = this.getHolder();
		holder.addCallback(this);
		// A no-op default lets onDraw run safely before setDrawOperate is called.
		if(drawOperate == null) {
			drawOperate = new Operatable.AstrictOperate<Object, Canvas>() {
				public Object asOperate(Canvas ob) {return null;}
			};
		}
		setDrawMode(DRAWMODE_COMMON);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = this.getHolder();
		holder.addCallback(this);
		if(drawOperate == null) {
			drawOperate = new Operatable.AstrictOperate<Object, Canvas>() {
				public Object asOperate(Canvas ob) {return null;}
			};
		}
		setDrawMode(DRAWMODE_COMMON);
	}
	
	public void setDrawMode(int drawMode) {
		if(drawMode == DRAWMODE_COMMON) {
			// The initializer runs once, when the mode is set, not on every frame. If the view has
			// a background, it switches the surface to RGB_565 and clears the background on the UI
			// thread.
			drawRun = new Runnable() {
				{
					if(MySurfaceView.this.getBackground() != null) {
						holder.setFormat(PixelFormat.RGB_565);
						MySurfaceView.this.post(new Runnable() {
							public void run() {
								setBackgroundDrawable(null);
							}
						});
					}
				}
				public void run() {
					Canvas canvas = holder.lockCanvas();
					if(canvas != null){
						onDraw(canvas);
						holder.unlockCanvasAndPost(canvas);
					}
				}
			};
		} else {
			drawRun = new Runnable() {
				{
					setZOrderOnTop(true);
					holder.setFormat(PixelFormat.TRANSPARENT);
					setBackgroundColor(Color.TRANSPARENT);
				}
				public void run() {
					// This runs on the loop thread, so it posts invalidate to the UI thread and
					// onDraw runs there.
					MySurfaceView.this.post(new Runnable() {
						public void run() {
							invalidate();
						}
					});
				}
			};
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("keyForDraw", "c");
		applyToDraw(1);
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("keyForDraw", "d");
		applyToDraw(-2);
	}

	/**
	 * Positive keys 1 and 2 are each added once; repeating the current value is ignored. Only the
	 * sum 3 starts the loop, which then sets the state to 4. Keys below 1 can only lower the
	 * state, and any lower value ends the loop. Trace: created 0→1, applyToDraw(2) 1→3→4,
	 * surfaceDestroyed 4→-2, loop exit -2+2=0.
	 */
	public synchronized int applyToDraw(int key) {
		if(key > 0 && keyForDraw < 4 && keyForDraw != key){
			keyForDraw += key;
			if((keyForDraw == 3)) {
				new MyLoop();
			}
		} else if(key < 1) {
			if(key == -2 && keyForDraw == 1){
				keyForDraw = 0;
			} else if(key < keyForDraw) {
				keyForDraw = key;
			}
		}
		return keyForDraw;
	}
	
	public int getKeyForDraw() {
		return keyForDraw;
	}
	
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	public class MyLoop implements Runnable {
		public MyLoop(){
			keyForDraw = 4;
			new Thread(this).start();
		}

		public void run() {				
			while(keyForDraw > 0) {
				drawRun.run();
				try{
					Thread.sleep(frequency);
				} catch(Exception e){}
			}
			synchronized (MySurfaceView.this) {
				// Adding 2 under the lock gives back the caller's share: from -1 the state becomes
				// 1, waiting for another 2, and from -2 it becomes 0.
				keyForDraw += 2;
			}
		}
	}
	
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawOperate.asOperate(canvas);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A touch before setTouchOperate is consumed and does nothing.
		if (touchOperate != null) {
			touchOperate.asOperate(event);
		}
		return true;
	}
	
	public void setDrawOperate(Operatable.AstrictOperate<Object, Canvas> drawOperate) {
		this.drawOperate = drawOperate;
	}
	
	public void setTouchOperate(Operatable.AstrictOperate<Object, MotionEvent> touchOperate) {
		this.touchOperate = touchOperate;
	}
}
