/*
 * Drives a MyQianView drawn on a MySurfaceView. The view is started in onCreate, stopped in
 * onPause, and restarted in onResume only after a pause. When a stick lands, the view's endOperate
 * callback switches to the UI thread. There it turns off auto-shaking, hides the auto button and
 * shows the landed hint. A first-time hint appears unless the showtishi flag in the benmingfo
 * preferences is true.
 */
package oms.mmc.qifumingdeng;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.util.Operatable.FreeOperate;
import oms.mmc.qifumingdeng.view.MyQianView;
import oms.mmc.qifumingdeng.view.MySurfaceView;

/**
 * 求签界面：摇动手机（或点“自动摇签”）摇签筒，掉出一支签后点它查看签文。
 */
public class LingQianActivity extends MyBaseActivity {

	private MyQianView mQianView;
	private TextView mLandedTv;
	private Button mAutoBtn;
	/**
	 * 暂停过才需要在onResume里重新开始绘制和监听传感器（第一次由onStart开始）
	 */
	private boolean mPaused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_lingqian);

		MySurfaceView surfaceView = (MySurfaceView) findViewById(R.id.lingqian_surfaceView);
		mLandedTv = (TextView) findViewById(R.id.lingqian_landed_textView);
		mAutoBtn = (Button) findViewById(R.id.lingqian_auto_button);

		mQianView = new MyQianView(this, surfaceView);
		mQianView.setbackgroudDrawableId(R.drawable.qifumingdeng_lingqian_bg);
		// 签落地时由绘制线程调用：提示点签查看，停止自动摇签
		mQianView.endOperate = new FreeOperate<Object>() {
			@Override
			public <F> F frOperate(Object op) {
				// Views may only be changed on the UI thread, hence the switch before touching the
				// button and text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mQianView.setAutoTag(false);
						mAutoBtn.setVisibility(View.GONE);
						mLandedTv.setVisibility(View.VISIBLE);
					}
				});
				return null;
			}
		};
		mAutoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips auto-shaking based on the view's current zdyaoqian flag.
				mQianView.setAutoTag(!mQianView.zdyaoqian);
			}
		});

		mQianView.onStart();

		// 第一次进入显示求签说明，点掉后不再显示
		SharedPreferences shar = getSharedPreferences("benmingfo", Context.MODE_PRIVATE);
		// Defaults to false, so the hint shows until true is stored under showtishi.
		if (!shar.getBoolean("showtishi", false)) {
			mQianView.showTishi(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without this guard the first onResume after onCreate would start painting a second time.
		if (mPaused) {
			mPaused = false;
			mQianView.onPainting();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止绘制并取消传感器监听
		mQianView.onPainted();
		// Marks that painting was stopped, so the next onResume restarts it.
		mPaused = true;
	}
}
