/*
 * Shows the same layout as HaoPingDialog, sized to a share of the screen, with its text and
 * comment button chosen by a result code. Its close, comment and back-key actions are reported to
 * an optional listener. onCreate sets the content, blocks closing by an outside touch, resizes the
 * window, then looks up the views and wires them. The last two steps run in that order because
 * initDatas uses the views found by initViews.
 */
package oms.mmc.qifumingdeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.util.ScreenUtils;

/**
 *  好评成功后的对话框
 */
public class HaoPingSucDialog extends Dialog {
	
	private Context mContext;
	private ImageButton mCloseBtn;
	private TextView mContentTv;
	private Button mPinlunBtn;
	private OnHaoPinDiaClick mHaoPinDiaClickListener;
	private int mResultCode = 0;
	
	public HaoPingSucDialog(Context context, int resultCode) {
		super(context, R.style.qifumingdeng_MyDialog);
		this.mContext = context;
		this.mResultCode = resultCode;
	}
	
	/**
	 * This constructor leaves mResultCode at 0, which selects the prompt text with the comment
	 * button shown.
	 */
	public HaoPingSucDialog(Context context, OnHaoPinDiaClick listener) {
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
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is 80% and height 30% of the values ScreenUtils returns, truncated to int: 1080 by
        // 1920 gives 864 by 576.
        lp.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8);
        lp.height = (int) (ScreenUtils.getScreenHeight(mContext) * 0.3);
        dialogWindow.setAttributes(lp);
		initViews();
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
				// Called on every back press while showing, before Dialog's own key handling runs.
				mHaoPinDiaClickListener.onBackClick();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initDatas() {
		mCloseBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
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
		
		// Codes 1 and 2 hide the comment button and show a result message; every other value shows
		// the prompt.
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
