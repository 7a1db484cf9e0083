/*
 * Draws one bitmap through the transform matrix it gets from MatrixDraw, with its own Paint
 * supplying alpha and anti-aliasing. The reported width and height are the pixel size of the
 * bitmap set last.
 */
package oms.mmc.widget.graphics.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 图片的绘制
 */
public class BitmapDraw extends MatrixDraw{
    private Paint mPaint;
    private Bitmap mBitmap;

    public BitmapDraw(Bitmap bitmap) {
        // The paint is made before anything else so the alpha and anti-alias setters always have a
        // Paint to change; each of them changes this one shared Paint.
        init();
        setBitmap(bitmap);
    }

    public BitmapDraw(int bitmapRes, Context ctx) {
        this(BitmapFactory.decodeResource(ctx.getResources(), bitmapRes));
    }

    private void init() {
        mPaint = new Paint();
    }

    public void setAlpha(int alpha){
        mPaint.setAlpha(alpha);
    }

    public int getAlpha(){
        return mPaint.getAlpha();
    }

    protected Paint getPaint() {
        return mPaint;
    }

    public void setAntiAlias(boolean antiAlias){
        mPaint.setAntiAlias(antiAlias);
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setBitmap(int resId, Context ctx){
        setBitmap(BitmapFactory.decodeResource(ctx.getResources(),resId));
    }

    @Override
    public float getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public float getHeight() {
        return mBitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void draw(Canvas canvas) {
        // Alpha and anti-alias set on the paint take effect here, and the matrix places and scales
        // the bitmap on the canvas.
        canvas.drawBitmap(mBitmap,getMatrix(),mPaint);
    }
}
