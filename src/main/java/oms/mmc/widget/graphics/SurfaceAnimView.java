/*
 * Hosts a DrawManager-driven animation on a SurfaceView and forwards context, size, focus, detach
 * and touch events to the manager as SimpleAnimView does. It has no onDraw path. Instead, each
 * onUpdateDraw locks the surface holder's canvas, draws through the manager and posts the frame
 * directly.
 */
package oms.mmc.widget.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import oms.mmc.widget.graphics.anim.DrawManager;

/**
 * 简单动画管理显示试图
 */
public class SurfaceAnimView extends SurfaceView{
    
    /**
     * Initialised as a field so the constructor can hand it the context.
     */
    private MyDrawManager mDrawManager = new MyDrawManager();
    
    public SurfaceAnimView(Context context){
        this(context,null);
    }
    
    public SurfaceAnimView(Context context,AttributeSet attr){
        this(context,attr,0);
    }
    
    public SurfaceAnimView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Context is set before any size or lifecycle callback reaches the manager.
        mDrawManager.setContext(context);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus)
            mDrawManager.onResume();
        else
            mDrawManager.onPause();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling and the consume result come entirely from the manager.
        return mDrawManager.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dimensions are set before the one-time onCreate so creation sees the real size.
        mDrawManager.setLocalWidth(w);
        mDrawManager.setLocalHeight(h);
        if(!mDrawManager.isCreated())
            mDrawManager.onCreate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching ends the manager's lifecycle.
        mDrawManager.onDestroy();
    }
    
    public DrawManager getDrawManager(){
        return mDrawManager;
    }
    
    private class MyDrawManager extends DrawManager{

        @Override
        protected void onUpdateDraw() {
            // lockCanvas returns null while the surface is unavailable. In that case the frame is
            // skipped rather than drawn.
            Canvas canvas = getHolder().lockCanvas();
            if(canvas != null) {
                // mDrawManager is this same instance, so this reaches its draw method.
                mDrawManager.draw(canvas);
                // Unlock and post happen only after a successful lock, which shows the frame.
                getHolder().unlockCanvasAndPost(canvas);
            }
        }

        /**
         * These overrides only call super. Redeclaring them here makes DrawManager's protected
         * methods callable from the outer view in this package.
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
