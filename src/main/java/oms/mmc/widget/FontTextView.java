/*
 * A TextView whose typeface comes from an asset font file named by the fontAsset XML attribute.
 * Created typefaces are cached in a static map shared by all instances, so each file is loaded
 * once per process.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.HashMap;

import oms.mmc.R;
import oms.mmc.util.Util;

/**
 * 字体的文本框
 * 
 */
@RemoteViews.RemoteView
public class FontTextView extends TextView {
    /** One typeface per font file, made once. */
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.OMSMMCFontText);

        String font = typedArray.getString(R.styleable.OMSMMCFontText_fontAsset);
        // Only this constructor, used when inflating from XML, reads fontAsset; the other
        // constructors keep the default typeface. An empty or missing value leaves the typeface
        // unchanged.
        if (!Util.isEmpty(font)) {
            if (!sTypefaces.containsKey(font)) {
                sTypefaces.put(font, Typeface.createFromAsset(context.getAssets(), font));
            }
            setTypeface(sTypefaces.get(font));
        }
        // Returns the styled attributes to the system pool, so the array must not be used after
        // this.
        typedArray.recycle();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
