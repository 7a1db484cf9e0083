/*
 * Wraps a top bar layout with left and right buttons and a title, and can open a drop-down popup
 * of caller-supplied items from the right button. The accessors look views up by id on every call,
 * so they return null after setLayout installs a layout without those ids. The popup and its
 * container are created on first use by whichever of showTopPopupWindow, addTopPopupWindowItem or
 * getPopupWindow runs first.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import oms.mmc.R;

public class MMCTopBarView extends LinearLayout {
	private ViewGroup mPopupLayout;
	private PopupWindow mPopupWindow;
	/**
	 * Only records the choice; the click listener set on the right button does the work.
	 */
	private boolean enablePopup = false; // 是否启用右下角的PopupWindow
	
	
	public MMCTopBarView(Context context) {
		super(context);
		initView(context);
	}
	
	public MMCTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		inflate(context, R.layout.oms_mmc_top_view, this);
	}
	
	/**
	 * 设置View
	 * @param res_layout
	 */
	public void setLayout(int res_layout){
		removeAllViews();
		inflate(getContext(), res_layout, this);
	}
	
	/**
	 * 设置View
	 * @param layout
	 */
	public void setLayout(View layout){
		removeAllViews();
		addView(layout);
	}
	
	/**
	 * 设置是否启用右下角的PopupWindow
	 * @param enable
	 */
	public void setEnablePopupWindows(boolean enable){
		enablePopup = enable;
		// Needs the right button id in the current layout. Each call resets the listener, and
		// disabling clears any click listener set earlier, including one the caller set.
		View view = findViewById(R.id.oms_mmc_top_right_btn);
		if (enablePopup) {
			//修改onClick方法
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTopPopupWindow();
				}
			});
		}else {
			//修改onClick方法
			view.setOnClickListener(null);
		}
	}
	
	/**
	 * 是否启用右下角的PopupWindow
	 * @return
	 */
	public boolean isEnablePopupWindows(){
		return enablePopup;
	}
	
	/**
	 * 获取右边的按钮
	 * @return
	 */
	public Button getRightButton(){
		return (Button)findViewById(R.id.oms_mmc_top_right_btn);
	}
	
	/**
	 * 获取左边的按钮
	 * @return
	 */
	public Button getLeftButton(){
		return (Button)findViewById(R.id.oms_mmc_top_left_btn);
	}
	
	/**
	 * 获取Title的TextView
	 * @return
	 */
	public TextView getTopTextView(){
		return (TextView)findViewById(R.id.oms_mmc_top_title_text);
	}
	
	/**
	 * 获取右边的按钮布局
	 * @return
	 */
	public LinearLayout getRightLayout(){
		return (LinearLayout)findViewById(R.id.oms_mmc_top_right_layout);
	}
	
	/**
	 * 获取左边的按钮布局
	 * @return
	 */
	public LinearLayout getLeftLayout(){
		return (LinearLayout)findViewById(R.id.oms_mmc_top_left_layout);
	}
	
	/**
	 * 获取中间Title布局
	 * @return
	 */
	public LinearLayout getTopTitleLayout(){
		return (LinearLayout)findViewById(R.id.oms_mmc_top_title_layout);
	}

	private void setupPopupWindow(){
		// Rebuilds both when either is missing, so items added to an earlier container are dropped
		// in that case.
		if (mPopupLayout == null || mPopupWindow == null) {
			mPopupLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.oms_mmc_top_popup_layout, null);
			mPopupWindow = new PopupWindow(mPopupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
	
	/**
	 * 显示弹出更多的页面
	 */
	public void showTopPopupWindow(){
		setupPopupWindow();
		// Drops down below the right button of whatever layout is current.
		mPopupWindow.showAsDropDown(findViewById(R.id.oms_mmc_top_right_btn));
	}
	
	/**
	 * 添加自定义PopupWindow
	 * @param item
	 */
	public void addTopPopupWindowItem(View item){
		setupPopupWindow();
		mPopupLayout.addView(item);
	}
	
	public void removeTopPopupWindowItem(int index){
		// Before the popup has been set up there is nothing to remove, so the call does nothing.
		if (mPopupLayout != null && mPopupWindow != null) {
			mPopupLayout.removeViewAt(index);
		}
	}
	
	public void removeTopPopupWindowItem(View item){
		if (mPopupLayout != null && mPopupWindow != null) {
			mPopupLayout.removeView(item);
		}
	}
	
	/**
	 * 获取右边按钮弹出的PopupWindow
	 * @return
	 */
	public PopupWindow getPopupWindow() {
		setupPopupWindow();
		return mPopupWindow;
	}
}
