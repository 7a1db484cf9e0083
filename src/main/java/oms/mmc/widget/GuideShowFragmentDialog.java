/*
 * Does the same job as GuideShowDialog but hosts the tip in a DialogFragment through the given
 * FragmentManager, so the tip follows the activity's lifecycle. The isShowGuide checks read the
 * default SharedPreferences. The showGuide overloads wrap an image or view in a FrameLayout at the
 * given gravity and hand it to a new GuideDialog along with its key. The key is stored as true
 * only when the user lifts a finger on the tip.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oms.mmc.R;

public class GuideShowFragmentDialog {
    private Context mContext;
    private FragmentManager mFragmentManager;
    private SharedPreferences mSp;

    public GuideShowFragmentDialog(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mSp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 判断是否显示新手指导
     * 
     * @param key
     * @return
     */
    public boolean isShowGuide(String key) {
        // True only once GuideDialog has stored this key after a tap.
        return mSp.getBoolean(key, false);
    }

    /**
     * Uses the same counter as GuideShowDialog under key + "_count": it returns true and adds one
     * while the stored number differs from count. For example, count 1 gives true and then false;
     * a stored number already past count keeps returning true.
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
        GuideDialog dialog = new GuideDialog();
        dialog.setContent(layout);
        dialog.setKey(key);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Any guide still attached under the same tag is removed in this transaction, so this
        // class keeps at most one attached.
        Fragment prev = mFragmentManager.findFragmentByTag("guide_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The transaction goes on the back stack. Closing the tip with Back does not store the
        // key.
        ft.addToBackStack(null);
        dialog.show(ft, "guide_dialog");
    }

    /** Static, so the fragment manager can make it again when the activity is recreated. */
    public static class GuideDialog extends DialogFragment {
        /**
         * Held only in memory, not in arguments, so it is null after the fragment is recreated.
         */
        private View mContent;
        private String mKey;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // STYLE_NO_FRAME with the guide theme draws the content without the standard dialog
            // frame.
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.OMSMMCGuideDialog);
            if (mContent == null) {
                // Recreated: the guide's view was not kept, so it closes and shows another time.
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // There is no content view after recreation, and onCreate has already dismissed the
            // fragment.
            if (mContent == null) {
                return null;
            }
            // Consumes every touch. On ACTION_UP, with pointer bits masked off, it closes the tip
            // and marks the key, so isShowGuide(key) returns true afterwards. Unlike
            // GuideShowDialog, there is no switch to turn this off.
            mContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    if (action == MotionEvent.ACTION_UP) {
                        dismiss();
                        PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit()
                                .putBoolean(mKey, true).commit();
                    }
                    return true;
                }
            });
            return mContent;
        }

        /**
         * Must be called before the fragment is shown, since onCreate reads it.
         */
        public void setContent(View view) {
            mContent = view;
        }

        public void setKey(String key) {
            mKey = key;
        }
    }
}
