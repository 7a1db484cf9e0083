/*
 * A dialog listing payment-method rows plus a wait row, each wired to a click listener the caller
 * supplies. The setters only store listeners and hide flags, and onCreate reads them once, so they
 * take effect only when set before the dialog is first created. A row is hidden when its hide
 * setter was called, and the UnionPay row is also hidden when it has no listener.
 */
package oms.mmc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import oms.mmc.R;

public class InlandPayDialog extends Dialog {

    private View.OnClickListener mAliPayListener;
    private View.OnClickListener mWxPayListener;
    private View.OnClickListener mMmPayListener;
    private View.OnClickListener mUnionPayListener;
    private View.OnClickListener mCancelListener;

    private Context context;

    private boolean isMMHide;
    private boolean isAliHide;
    private boolean isWxHide;
    private boolean isUnionPayHide;

    private LinearLayout mWxPayView;

    private LinearLayout mAliPayView;;

    private LinearLayout mUnionPayView;

    private LinearLayout mmPayView;

    /**
     * The context must be an Activity, because onCreate casts it to read the window manager.
     */
    public InlandPayDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setPayCancel(View.OnClickListener onClickListener) {
        mCancelListener = onClickListener;
    }

    public void setAliPayOnClick(View.OnClickListener onClickListener) {

        mAliPayListener = onClickListener;
    }

    public void setWxPayOnClick(View.OnClickListener onClickListener) {

        mWxPayListener = onClickListener;
    }

    public void setMmPayOnClick(View.OnClickListener onClickListener) {
        mMmPayListener = onClickListener;
    }

    public void setUnionPayOnClick(View.OnClickListener onClickListener) {

        mUnionPayListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The width is 80% of the screen, truncated: 1080 px gives 864 px. The height wraps the
        // content.
        int width = (int) (dm.widthPixels * 0.8);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(
                R.layout.oms_mmc_inland_dialog, null);
        mAliPayView = ((LinearLayout) view
                .findViewById(R.id.oms_mmc_alipay_layout));
        mWxPayView = ((LinearLayout) view
                .findViewById(R.id.oms_mmc_wxpay_layout));
        mmPayView = ((LinearLayout) view
                .findViewById(R.id.oms_mmc_mmpay_layout));
        mUnionPayView = ((LinearLayout) view
                .findViewById(R.id.oms_mmc_unionpay_layout));

        // Listeners are set even when null. Only the UnionPay row is hidden for a missing
        // listener; the other rows stay visible unless their flag is set.
        mAliPayView.setOnClickListener(mAliPayListener);
        mWxPayView.setOnClickListener(mWxPayListener);
        mmPayView.setOnClickListener(mMmPayListener);
        mUnionPayView.setOnClickListener(mUnionPayListener);

        if (isMMHide) {
            mmPayView.setVisibility(View.GONE);// 隐藏
        }
        if (isAliHide) {
            mAliPayView.setVisibility(View.GONE);// 隐藏 支付宝
        }
        if (isWxHide) {
            mWxPayView.setVisibility(View.GONE);// 隐藏 微信
        }
        if (isUnionPayHide) {
            mUnionPayView.setVisibility(View.GONE);// 隐藏 银联
        }
        // Applied after the flag check, so a missing listener hides the row even if
        // setHideUnionPay was never called.
        if (mUnionPayListener == null) {
            mUnionPayView.setVisibility(View.GONE);// 隐藏 银联
        }

        LinearLayout waitView = (LinearLayout) view
                .findViewById(R.id.oms_mmc_wait_layout);
        // The wait row uses the listener from setPayCancel; the dialog itself is not closed here.
        waitView.setOnClickListener(mCancelListener);

        setContentView(view, layoutParams);
    }

    /**
     * The flags can only be turned on, so there is no way to show a hidden row again.
     */
    public void setHideAliPay() {
        isAliHide = true;
    }

    public void setHideWxPay() {
        isWxHide = true;
    }

    public void setHideMMPay() {
        isMMHide = true;
    }

    public void setHideUnionPay() {
        isUnionPayHide = true;
    }

}
