/*
 * Hosts a DrawManager-driven animation in an ordinary View and hands that manager the view's
 * context, size, focus, detach, touch and draw callbacks. The first size change creates the
 * manager. Later size changes only update the dimensions. When the manager asks for a frame,
 * onUpdateDraw posts an invalidate to the front of the main handler's queue and blocks the calling
 * thread until that runnable has run. The actual painting then happens in onDraw.
 */
package oms.mmc.widget.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import oms.mmc.widget.graphics.anim.DrawManager;

/**
 * 简单动画管理显示试图
 */
public class SimpleAnimView extends View{

    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler mainHandler = new Handler();
    /**
     * Initialised as a field so it already exists when the constructor body calls setContext.
     */
    private MyDrawManager mDrawManager = new MyDrawManager();

    public SimpleAnimView(Context context) {
        this(context,null);
    }
    
    public SimpleAnimView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    
    public SimpleAnimView(Context context,AttributeSet attr,int defStyle) {
        super(context,attr,defStyle);
        mDrawManager.setContext(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are stored before onCreate, so creation sees the real size. The
        // isCreated guard makes a later resize, such as 1080x1920 to 1920x1080, only update the
        // dimensions.
        mDrawManager.setLocalWidth(w);
        mDrawManager.setLocalHeight(h);
        if(!mDrawManager.isCreated())
            mDrawManager.onCreate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining window focus resumes the manager and losing it pauses it.
        if(hasWindowFocus)
            mDrawManager.onResume();
        else
            mDrawManager.onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDrawManager.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The manager decides whether the gesture is consumed; returning false stops the rest of
        // that gesture's events reaching this view.
        return mDrawManager.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawManager.draw(canvas);
    }
    
    public DrawManager getDrawManager(){
        return mDrawManager;
    }
    
    private class MyDrawManager extends DrawManager{

        @Override
        protected void onUpdateDraw() {
            synchronized (this) {
                // Front-of-queue posting puts the invalidate ahead of any pending messages, so the
                // blocked caller is released sooner.
                mainHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        // The runnable can only take this monitor once wait() has released it, so
                        // the notify cannot arrive before the wait and be lost.
                        synchronized (MyDrawManager.this) {
                            MyDrawManager.this.notifyAll();
                        }
                    }
                });
                try {
                    // Returns only after invalidate() has been called, not after onDraw has
                    // finished. On interruption the stack trace is printed and the method returns
                    // anyway.
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * These overrides only call super. Redeclaring them in this package lets the outer view
         * call methods that are protected in DrawManager's package.
         */
        @Override
        protected void setContext(Context context) {
            super.setContext(context);
        }

        @Override
        protected boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        @Override
        protected void onCreate() {
            super.onCreate();
        }

        @Override
        protected void setLocalHeight(int localHeight) {
            super.setLocalHeight(localHeight);
        }

        @Override
        protected void setLocalWidth(int localWidth) {
            super.setLocalWidth(localWidth);
        }

        @Override
        protected void draw(Canvas canvas) {
            super.draw(canvas);
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }
    }
}
