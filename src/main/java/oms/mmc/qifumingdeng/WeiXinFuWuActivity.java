/*
 * Screen that points the user to a WeChat public account. One text view copies the account name to
 * the clipboard and shows a toast. The other opens WeChat's launcher activity and starts WXService
 * when the WeChat package is installed, and otherwise shows a toast. The title bar's left button
 * goes back with a slide animation and its right button is hidden. createFloatView builds a
 * floating overlay at the bottom of the screen; its two buttons both copy the account name and
 * then take the overlay down through remove.
 */
package oms.mmc.qifumingdeng;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.service.WXService;
import oms.mmc.qifumingdeng.util.AppUtils;

/**
 * 微信公众服务号，供用户跳转到微信中获得微信公众号服务。
 * 
 */
public class WeiXinFuWuActivity extends BaseMMCActivity {
	
	TextView fuzhitv; 
	TextView guanzhutv;

	Button mBtnWxCopy;
	WindowManager mWindowManager ;
	WindowManager.LayoutParams wmParams;
	RelativeLayout mFloatLayout;

	/**
	 * Created with the activity on the main thread, so it posts there; remove clears all of its
	 * pending callbacks and messages.
	 */
	private Handler mHandler = new Handler() ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_weixing_guangzhu_activity_layout);
		
		requestAds(false);
		initView();
	}

	@Override
	protected void setupTopLeftBottom(Button button) {
		super.setupTopLeftBottom(button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	@Override
	protected void setupTopTitle(TextView textview) {
		super.setupTopTitle(textview);
		textview.setBackgroundResource(R.drawable.qifumingdeng_bar_title);
	}
	
	@Override
	protected void setupTopRightBottom(Button button) {
		super.setupTopRightBottom(button);
		button.setVisibility(View.GONE);
	}
	
	private void initView(){
		fuzhitv = (TextView) findViewById(R.id.Weixin_fuzhi_tv);
		fuzhitv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText("demo_wx_account"); 
				Toast.makeText(getApplicationContext(), R.string.qifumingdeng_weixin_chenggong,  
				        Toast.LENGTH_SHORT).show(); 
			}
		});
		guanzhutv = (TextView) findViewById(R.id.Weixin_guanzhu_tv);
		guanzhutv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// com.tencent.mm is WeChat's package name; checking for it keeps the explicit
				// component launch from failing when the app is absent.
				if(AppUtils.haveInstallApp(getActivity(), "com.tencent.mm")){
					Intent intent = new Intent();        
			        ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");       
			        intent.setAction( "android.intent.action.MAIN");       
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
			        // NEW_TASK starts WeChat in its own task rather than on top of this screen.
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);       
			        intent.setComponent(cmp);       
			        startActivityForResult(intent, 0); 
					// The service is started right after WeChat is launched, while this activity
					// goes to the background.
					Intent i = new Intent(WeiXinFuWuActivity.this, WXService.class);
			        startService(i);
			        
				}else{
					Toast.makeText(getActivity(), "手机没有安装微信", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}


	/**
	 * 创建悬浮窗的view
	 */
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);

		// TYPE_PHONE draws above other apps, which needs the platform's overlay permission.
		// NOT_FOCUSABLE lets key input reach the window underneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width =WindowManager.LayoutParams.MATCH_PARENT;  
		wmParams.height =WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局
		mFloatLayout = (RelativeLayout)inflater.inflate(R.layout.naming_follow_weixin_tip, null);

		mWindowManager.addView(mFloatLayout, wmParams);
		mBtnWxCopy = (Button) mFloatLayout.findViewById(R.id.weixin_float_dlg_btn_copy);
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		// The older text ClipboardManager is used here, and the final local lets both click
		// listeners below share it.
		final android.text.ClipboardManager cm = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE) ;

		mFloatLayout.findViewById(R.id.weixin_float_dlg_btn_colse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cm.setText("demo_wx_account");
				remove();

			}
		});
		mBtnWxCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cm.setText("demo_wx_account");
				remove();
			}
		});
	}
	/**
	 * The null check makes this a no-op when no overlay has been created.
	 */
	private void remove(){
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	/**
	 * Every back navigation, including the one from the title bar button, leaves with the same
	 * slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
