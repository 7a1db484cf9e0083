/*
 * Builds a themed dialog from a fixed layout with a title, a message or custom content, and up to
 * three buttons, and routes button taps and cancellation to one OnAlertListener. The constructor
 * looks up the views and makes this object the click and cancel listener for them, so events
 * arrive through onClick or onCancel. setButton chooses which buttons are visible and which side
 * carries the confirm and cancel text. On Honeycomb and later, cancel sits on the left and confirm
 * on the right; before that it is the reverse. setContent swaps the message area for a custom
 * view, and after that setMMCMessage throws.
 */
package oms.mmc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import oms.mmc.R;
import oms.mmc.util.Util;

@SuppressWarnings("deprecation")
public class MMCAlertDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
	
	/**
	 * Set only by setButton; until then onClick returns early and onCancel does nothing.
	 */
	private OnAlertListener mListener 		= null;
	private FrameLayout		mContentLayout  = null;
	private TextView		mTitleText 		= null;
	private TextView 		mMessageText 	= null;
	private Button 			mLeftBtn 		= null;
	private Button 			mNeturalBtn 	= null;
	private Button 			mRightBtn 		= null;
	
	/**
	 * Cleared by setContent, because removeAllViews there detaches the default message TextView
	 * from the content frame.
	 */
	private boolean isMsgAble = true;
	
	/**
	 * Read once per instance; it decides both where setButton puts the confirm and cancel text and
	 * how onClick maps each side button to a callback.
	 */
	private boolean hasHoneycomb = Util.hasHoneycomb();
	private Object mTag = null;
	
	public MMCAlertDialog(Context context) {
		this(context , R.style.OMSMMCDialog);
	}
	
	
	public MMCAlertDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.oms_mmc_dialog_alert);
		
		mContentLayout 		= (FrameLayout)findViewById(R.id.g_alertdialog_content_layout);
		mTitleText 			= (TextView)findViewById(R.id.g_alertdialog_title_text);
		mMessageText 		= (TextView)findViewById(R.id.g_alertdialog_message_text);
		mLeftBtn 			= (Button) findViewById(R.id.g_alertdialog_left_btn);
		mNeturalBtn 		= (Button) findViewById(R.id.g_alertdialog_neutral_btn);
		mRightBtn 			= (Button) findViewById(R.id.g_alertdialog_right_btn);
		
		mLeftBtn.setOnClickListener(this);
		mNeturalBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// Registers the dialog as its own cancel listener, so a back press or other dialog
		// cancellation reaches the listener's onCancel.
		setOnCancelListener(this);
	}
	
	/**
	 * 当对话框Cancel时，显示为取消事件
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Passes null as the view, so a listener can tell a dialog cancel apart from a tap on the
		// cancel button, which passes the button.
		if (mListener != null) mListener.onCancel(null);
	}
	
	/**
	 * 设置显示内容
	 * @param resId 
	 */
	public void setContent(int resId){
		// Inflated with no parent, so the frame gives the view default layout params when
		// setContent adds it.
		setContent(getLayoutInflater().inflate(resId, null));
	}
	
	/**
	 * 设置显示内容
	 * @param v
	 */
	public void setContent(View v){
		// Clearing the frame also drops the default message view, which is why isMsgAble is
		// cleared below.
		mContentLayout.removeAllViews();
		mContentLayout.addView(v);
		this.isMsgAble = false;
	}
	
	/**
	 * 获取显示内容视图
	 */
	public View getContent(){
		// Returns the frame that holds the content, not the child view passed to setContent.
		return mContentLayout;
	}
	
	/**
	 * 如果用户没有自己写按钮，则为View添加事件。
	 * 如果是Honeycomb以上，版本则取反
	 */
	@Override
	public final void onClick(View v) {
		if (mListener == null) return;
		
		// Mirrors the text placement in setButton: on Honeycomb or later a left tap calls
		// onCancel(v), and on older versions it calls onConfirm(v); the right button is the
		// reverse.
		if (v.getId() == R.id.g_alertdialog_left_btn) {
			if (hasHoneycomb) {
				mListener.onCancel(v);
			}else {
				mListener.onConfirm(v);
			}
		}else if (v.getId() == R.id.g_alertdialog_neutral_btn) {
			mListener.onNeutral(v);
		}else if (v.getId() == R.id.g_alertdialog_right_btn) {
			
			if (hasHoneycomb) {
				mListener.onConfirm(v);
			}else {
				mListener.onCancel(v);
			}
		}
	}
	
	/**
	 * 设置对话框的Title
	 * @param title	Title资源文件
	 * @return
	 */
	public MMCAlertDialog setMMCTitle(int title){
		Resources res = getContext().getResources();
		return setMMCTitle(res.getString(title));
	}
	
	/**
	 * 设置对话框的Title
	 * @param title	Title内容
	 * @return
	 */
	public MMCAlertDialog setMMCTitle(CharSequence title){
		mTitleText.setText(title);
		return this;
	}
	
	
	/**
	 * 设置对话框的内容
	 * @param message 内容资源文件
	 * @return
	 */
	public MMCAlertDialog setMMCMessage(int message){
		Resources res = getContext().getResources();
		return setMMCMessage(res.getString(message));
	}
	
	/**
	 * 设置对话框的内容
	 * @param message 内容
	 * @return
	 */
	public MMCAlertDialog setMMCMessage(CharSequence message){
		// Throws once setContent has replaced the default content, because the message TextView is
		// no longer in the frame.
		if(!isMsgAble) {
			throw new RuntimeException("You have been changed the default ContentView.");
		}
		mMessageText.setText(message);
		return this;
	}
	
	/**
	 * 只有中间按钮显示
	 * @param neutral
	 * @param listener
	 */
	public void setButton(int neutral,OnAlertListener listener){
		// The zero ids become empty strings in the four-argument overload, so only the neutral
		// button is shown.
		setButton(0, neutral, 0, listener);
	}
	/**
	 * 只有中间按钮显示
	 * @param neutral
	 * @param listener
	 */
	public void setButton(CharSequence neutral,OnAlertListener listener){
		setButton(null, neutral, null, listener);
	}
	
	/**
	 * 只有两个按钮显示，如果是Hone按钮则，左边显示取消，右边显示确认，反之则相反.
	 * @param confirm 确认
	 * @param cancel 取消
	 * @param listener
	 */
	public void setButton(CharSequence confirm,CharSequence cancel,OnAlertListener listener){
		setButton(confirm, null, cancel, listener);
	}
	
	/**
	 * 只有两个按钮显示，如果是Hone按钮则，左边显示取消，右边显示确认，反之则相反.
	 * @param confirm 确认
	 * @param cancel 取消
	 * @param listener
	 */
	public void setButton(int confirm,int cancel,OnAlertListener listener){
		setButton(confirm, 0, cancel, listener);
	}
	
	/**
	 * 对话框按钮
	 * @param confirm 确认
	 * @param neutral 中间
	 * @param cancel 取消
	 * @param listener
	 */
	public void setButton(int confirm,int neutral,int cancel,OnAlertListener listener){
		Resources res = getContext().getResources();
		
		// An id of zero means no text; it becomes an empty string, which the CharSequence overload
		// treats like null through TextUtils.isEmpty.
		setButton(
				confirm != 0 ? res.getString(confirm) : "",
				neutral != 0 ? res.getString(neutral) : "", 
				cancel != 0 ? res.getString(cancel) : "", 
				listener);
	}
	
	/**
	 * 对话框按钮
	 * @param confirm 确认
	 * @param neutral 中间
	 * @param cancel 取消
	 * @param listener
	 */
	public void setButton(CharSequence confirm, CharSequence neutral, CharSequence cancel, OnAlertListener listener){
		mListener = listener;
		
		//中间的按钮不为空，显示中间按钮
		if (!TextUtils.isEmpty(neutral)) {
			// Both side texts must be empty for the neutral-only layout; if just one is empty,
			// both side buttons are still shown and one has no text.
			if (TextUtils.isEmpty(confirm) && TextUtils.isEmpty(cancel)) {
				//只有中间那个按钮有显示
				mLeftBtn	.setVisibility(View.GONE);
				mRightBtn	.setVisibility(View.GONE);
				mNeturalBtn	.setVisibility(View.VISIBLE);
				mNeturalBtn	.setText(neutral);
			}else {
				mLeftBtn	.setVisibility(View.VISIBLE);
				mNeturalBtn	.setVisibility(View.VISIBLE);
				mRightBtn	.setVisibility(View.VISIBLE);
				if (hasHoneycomb) {
					mLeftBtn	.setText(cancel);
					mRightBtn	.setText(confirm);
				}else {
					mLeftBtn	.setText(confirm);
					mRightBtn	.setText(cancel);
				}
				mNeturalBtn.setText(neutral);
			}
		}else {
			//只有前两个按钮显示
			mLeftBtn	.setVisibility(View.VISIBLE);
			mRightBtn	.setVisibility(View.VISIBLE);
			if (hasHoneycomb) {
				mLeftBtn	.setText(cancel);
				mRightBtn	.setText(confirm);
			}else {
				mLeftBtn	.setText(confirm);
				mRightBtn	.setText(cancel);
			}
			mNeturalBtn	.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void show() {
		// The title is hidden at show time when it is empty; nothing makes it visible again if a
		// title is set later.
		if (TextUtils.isEmpty(mTitleText.getText())) {
			mTitleText.setVisibility(View.GONE);
		}
		super.show();
	}
	
	/**
	 * Callbacks receive the tapped button, or null in onCancel when the dialog itself was
	 * cancelled.
	 */
	public interface OnAlertListener{
		/**
		 * 如果是Honeycomb以上，则为右边按钮。<br>
		 * 1. （左边按钮）<br>
		 * 2. （中间按钮）<br>
		 * 3. <b>（右边按钮）<b><br>
		 */
		void onConfirm(View v);
		/**
		 * 如果是Honeycomb以上，则为左边按钮。<br>
		 * 1. <b>（左边按钮）<b><br>
		 * 2. （中间按钮）<br>
		 * 3. （右边按钮）<br>
		 */
		void onCancel(View v);
		/**
		 * 1. （左边按钮）<br>
		 * 2. <b>（中间按钮）<b><br>
		 * 3. （右边按钮）<br>
		 */
		void onNeutral(View v);
	}
	
	
	/**
	 * 获取确认按钮的按钮
	 * @return
	 */
	public Button getConfirmButton(){
		// Uses the same side mapping as setButton and onClick, so it returns the button that shows
		// the confirm text.
		return hasHoneycomb ? mRightBtn : mLeftBtn; 
	}
	
	/**
	 * 获取取消按钮的按钮
	 * @return
	 */
	public Button getCancleButton(){
		return hasHoneycomb ? mLeftBtn : mRightBtn; 
	}
	
	/**
	 * 获取中间按钮的按钮
	 * @return
	 */
	public Button getNeutralButton(){
		return mNeturalBtn; 
	}
	
	/**
	 * 对话框设置一个标签
	 * @param tag 任意的Object 对象
	 */
	public void setTag(Object tag) {
		// Held only for the caller; the dialog never reads it.
		mTag = tag;
	}
	
	/**
	 * 获取之前对话框添加的标签
	 * @return 任意的Object 对象
	 */
	public Object getTag() {
		return mTag;
	}
}
