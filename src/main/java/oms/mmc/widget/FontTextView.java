package oms.mmc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

import oms.mmc.R;
import oms.mmc.util.Util;

/**
 * 字体的文本框
 * 
 */
@RemoteViews.RemoteView
public class FontTextView extends TextView {
    private static Typeface sTypeface = null;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.OMSMMCFontText);

        String font = typedArray.getString(0);
        if (!Util.isEmpty(font)) {
            if (sTypeface == null) {
                sTypeface = Typeface.createFromAsset(context.getAssets(), font);
            }
        }
        if (sTypeface != null) {
            setTypeface(sTypeface);
        }
        typedArray.recycle();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
