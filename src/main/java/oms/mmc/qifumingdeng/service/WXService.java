/*
 * Runs as a started service whose only job is to show a full-width overlay panel at the bottom of
 * the screen. onCreate inflates the panel and adds it through WindowManager. Both buttons in the
 * panel copy a fixed text to the clipboard and stop the service, and onDestroy then removes the
 * panel. Binding is not supported, so onBind returns null.
 */
package oms.mmc.qifumingdeng.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;

public class WXService extends Service {
	private static final String TAG = "FxService";
	/**
	 * Set in createFloatView and needed again in onDestroy to remove the same view.
	 */
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	RelativeLayout mFloatLayout;
	Button mBtnWxCopy ;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreat");
		createFloatView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);

		// TYPE_PHONE draws the panel above other apps' windows; FLAG_NOT_FOCUSABLE lets key input
		// go to the window behind it.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// x and y are offsets from the bottom-centre gravity anchor, so 0,0 sits flush at the
		// bottom.
		wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		wmParams.x = 0; // 设置x、y初始值
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置悬浮窗口长宽数据
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// Inflated without a parent, so its size comes from wmParams.
		mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.naming_follow_weixin_tip,null);
		mWindowManager.addView(mFloatLayout, wmParams);
		mBtnWxCopy = (Button) mFloatLayout .findViewById(R.id.weixin_float_dlg_btn_copy);
		mFloatLayout .measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		mFloatLayout.findViewById(R.id.weixin_float_dlg_btn_colse).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cm.setText("example_wechat_id");
				// Stopping the service triggers onDestroy, which takes the panel off the screen.
				WXService.this.stopSelf();
			}
		});

		mBtnWxCopy.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cm.setText("example_wechat_id");
						WXService.this.stopSelf();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards the case where the panel was never created.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}
	
}
