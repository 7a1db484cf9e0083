/*
 * Shows a rating prompt whose text and comment button depend on a result code, and reports close,
 * comment and back-key actions to an optional listener. The result-code constructor leaves the
 * listener null until setHaoPinDiaClickListener is called. The listener constructor leaves the
 * code at 0, which selects the prompt.
 */
package oms.mmc.qifumingdeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;

/**
 *  好评对话框
 */
public class HaoPingDialog extends Dialog {
	
	private Context mContext;
	private ImageButton mCloseBtn;
	private TextView mContentTv;
	private Button mPinlunBtn;
	private OnHaoPinDiaClick mHaoPinDiaClickListener;
	private int mResultCode = 0;
	
	public HaoPingDialog(Context context, int resultCode) {
		super(context, R.style.qifumingdeng_MyDialog);
		this.mContext = context;
		this.mResultCode = resultCode;
	}
	
	public HaoPingDialog(Context context, OnHaoPinDiaClick listener) {
		super(context, R.style.qifumingdeng_MyDialog);
		this.mContext = context;
		this.mHaoPinDiaClickListener = listener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haoping_dialog);
		//触摸外面不关闭
		setCanceledOnTouchOutside(false);		
		initViews();
		// initViews must run first because initDatas uses the views it looks up.
		initDatas();
	}

	private void initViews() {
		mCloseBtn = (ImageButton) findViewById(R.id.haoping_dialog_close_ibtn);
		mContentTv = (TextView) findViewById(R.id.haoping_dialog_haoping_tv);
		mPinlunBtn = (Button) findViewById(R.id.haoping_dialog_haoping_btn);
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
			if(mHaoPinDiaClickListener != null){
				// Notifies the listener on back, then still passes the key to Dialog's default
				// handling.
				mHaoPinDiaClickListener.onBackClick();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initDatas() {
		mCloseBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both buttons dismiss before calling the listener, so the listener runs after the
				// dialog has closed.
				dismiss();
				if(mHaoPinDiaClickListener != null){
					mHaoPinDiaClickListener.onCancelClick(v);
				}
			}
			
		});
		mPinlunBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
				if(mHaoPinDiaClickListener != null){
					mHaoPinDiaClickListener.onHaopinClick(v);
				}
			}
			
		});
		
		// Codes 1 and 2 show a result message with the comment button hidden; any other value,
		// including the default 0, shows the prompt with the button visible.
		if(mResultCode == 1){
			mContentTv.setText(R.string.haopin_success_content);
			mPinlunBtn.setVisibility(View.GONE);
		}else if(mResultCode == 2){
			mContentTv.setText(R.string.haopin_success_fail);
			mPinlunBtn.setVisibility(View.GONE);
		}else{
			mContentTv.setText(R.string.haopin_content);
			mPinlunBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public interface OnHaoPinDiaClick{
		
		public void onCancelClick(View v);
		
		public void onHaopinClick(View v);
		
		public void onBackClick();
	}
	
	public void setHaoPinDiaClickListener(OnHaoPinDiaClick listener){
		this.mHaoPinDiaClickListener = listener;
	}

}
