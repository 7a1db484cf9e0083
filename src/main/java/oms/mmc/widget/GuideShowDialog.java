/*
 * Shows a one-time tip as a full-screen Dialog and records in the default SharedPreferences, under
 * a caller key, that it was dismissed. Callers check isShowGuide first and then call a showGuide
 * overload. The overloads wrap an image resource or a view in a FrameLayout at the given gravity
 * and end in getDialog. dismiss() closes the dialog and stores the key.
 */
package oms.mmc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oms.mmc.R;

public class GuideShowDialog {
    private Context mContext;
    private SharedPreferences mSp;
    private Dialog mDialog = null;
    private boolean mCancelOnTouch = true;
    private String mKey = null;

    /**
     * 新手指导(Dialog)
     */
    public GuideShowDialog(Context context) {
        mContext = context;
        mSp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 判断是否显示新手指导
     * 
     * @param key
     * @return
     */
    public boolean isShowGuide(String key) {
        // True only after dismiss() has stored this key; false for a key that was never stored.
        return mSp.getBoolean(key, false);
    }

    /**
     * Counts calls under key + "_count": while the stored number differs from count, it returns
     * true and adds one. Example with count 2: the calls return true (0→1), true (1→2), then
     * false. With count 0 it returns false at once; if the stored number is already past count,
     * they never match, so every call returns true.
     */
    public boolean isShowGuide(String key, int count) {
        boolean bool = false;
        String countkey = key + "_count";
        int showcount = mSp.getInt(countkey, 0);
        if (showcount != count) {
            bool = true;
            mSp.edit().putInt(countkey, ++showcount).commit();
        }
        return bool;
    }

    public void showGuide(String key, int resid, int gravity) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(resid);

        showGuide(key, imageView, gravity);
    }

    public void showGuide(String key, View view, int gravity) {
        FrameLayout layout = new FrameLayout(mContext);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        layout.addView(view, params);

        showGuide(key, layout);
    }

    /**
     * 显示新手指导的图片
     * 
     * @param key
     * @param layout
     */
    public void showGuide(String key, View layout) {
        // The key is kept for dismiss(), which must not run before this call sets mDialog.
        mKey = key;
        mDialog = getDialog(layout, key);

        mDialog.show();
    }

    /**
     * 关闭新手指导
     * 
     */
    public void dismiss() {
        mDialog.dismiss();
        // 存储记录
        mSp.edit().putBoolean(mKey, true).commit();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Read at touch time, so it may change while the dialog is showing.
     */
    public void setCancelAble(boolean bool) {
        mCancelOnTouch = bool;
    }

    protected Dialog getDialog(View layout, final String key) {
        Dialog dialog = new Dialog(mContext, R.style.OMSMMCGuideDialog);

        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(layout, llp);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();

        Rect rect = new Rect();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = dm.widthPixels;
        // The height leaves out the area above the visible frame; for example, a 1920 px screen
        // with rect.top 75 gives 1845.
        lp.height = dm.heightPixels - rect.top;
        window.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        // Consumes every touch, and on ACTION_UP (pointer bits masked off) closes through
        // dismiss() so the key is stored. Closing by an outside touch or by Back cancels the
        // dialog without reaching dismiss(), so the key is not stored that way.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP && mCancelOnTouch) {
                    dismiss();
                }
                return true;
            }
        });
        return dialog;
    }
}
