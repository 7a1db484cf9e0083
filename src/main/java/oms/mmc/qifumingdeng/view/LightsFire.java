/*
 * Draws a flickering flame: the flame bitmap, scaled to the view, is the shader texture over a
 * five-point mesh made of the centre and the four corners. onSizeChanged sets the shader and the
 * base coordinates, and each onDraw then randomizes the alpha, the centre point and the texture's
 * top edge.
 */
package oms.mmc.qifumingdeng.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.util.MyRandom;
import oms.mmc.util.Util;

public class LightsFire extends View {
    private final Paint mPaint = new Paint();
    private       Bitmap bm;

    private final Matrix mMatrix  = new Matrix();
    private final Matrix mInverse = new Matrix();

    /**
     * Read as a triangle fan from index 0, the sequence 0,1,2,3,4,1 yields triangles (0,1,2),
     * (0,2,3), (0,3,4) and (0,4,1), which cover the whole rectangle.
     */
    private final short[] mIndices = new short[]{
            0, 1, 2,
            3, 4, 1
    };
    /**
     * Index 0 is the movable centre and 1 to 4 are the corners clockwise from top left; mTexs uses
     * the same order.
     */
    private final float[] mVerts   = new float[5 * 2];
    private final float[] mTexs    = new float[5 * 2];
    private       int     skewX;

    public LightsFire(Context context, AttributeSet attrs) {
        super(context, attrs);
        // drawVertices is not supported by hardware acceleration on many API levels, hence the
        // software layer.
        if (Util.hasHoneycomb()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.qifumingdeng_deng_huo);
        } else {
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.qifumingdeng_deng_huo);
        }
    }

    private void setXY(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((w > 0 && h > 0)) {
            float width = w;
            float height = h;
            skewX = (int) (0.15f * width);
            // The bitmap is scaled to the exact view size, so texture and vertex coordinates share
            // one pixel space. Each size change scales the decoded bitmap, which bm keeps as is.
            Bitmap scaled = Bitmap.createScaledBitmap(bm, (int) width, (int) height, true);
            Shader s = new BitmapShader(scaled,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(s);
            setXY(mTexs, 0, width / 2, height / 2);
            setXY(mTexs, 1, skewX / 2, 0);
            setXY(mTexs, 2, width - skewX / 2, 0);
            setXY(mTexs, 3, width, height);
            setXY(mTexs, 4, 0, height);

            setXY(mVerts, 0, width / 2, height / 2);
            setXY(mVerts, 1, 0, 0);
            setXY(mVerts, 2, width, 0);
            setXY(mVerts, 3, width, height);
            setXY(mVerts, 4, 0, height);

            // mMatrix stays identity, so the inverse mapping in onDraw leaves points as they are.
            mMatrix.invert(mInverse);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        mPaint.setAlpha(MyRandom.nextInt(50) + 205);
        // The centre lands within 40 to 60% of the width and 48 to 60% of the height.
        float pt[] = new float[]{
                getWidth() * 0.4f + MyRandom.nextInt((int) (getWidth() * 0.2f)),
                getHeight() * 0.48f + MyRandom.nextInt((int) (getHeight() * 0.12f))};
        mInverse.mapPoints(pt);
        setXY(mVerts, 0, pt[0], pt[1]);
        // The top texture edge keeps a span of width minus skewX but starts at a random offset mt;
        // width 100 gives skewX 15, and mt 5 samples x from 5 to 90, which sways the tip.
        int mt = MyRandom.nextInt(skewX);
        setXY(mTexs, 1, mt, 0);
        setXY(mTexs, 2, getWidth() - skewX + mt, 0);
        canvas.concat(mMatrix);
        // Scales about the bottom centre, so the flame's base stays on the bottom edge.
        canvas.scale(0.6f, 0.7f, (getWidth()) / 2, getHeight());
        // vertexCount counts floats, not points: 5 points give 10.
        canvas.drawVertices(
                Canvas.VertexMode.TRIANGLE_FAN, 5 * 2, mVerts, 0, mTexs, 0, null, 0,
                mIndices, 0, 6, mPaint);
        canvas.restore();
    }
}
