/*
 * Shows a dialog with Wi-Fi and mobile-data toggles and logs each action as a Umeng MobclickAgent
 * event. Each toggle starts an animation, and a successful switch queues handler message 1, which
 * toasts and dismisses after a delay. Mobile data is first switched through a reflective
 * setMobileDataEnabled call. If that throws, the system settings screen opens and mActionSetting
 * is set, so onWindowFocusChanged rechecks mobile connectivity when the dialog regains focus.
 * Close cancels the pending message and dismisses.
 */
package oms.mmc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import oms.mmc.R;
import oms.mmc.pay.MMCPayController;

public class NetWordDialog extends Dialog {
    /**
     * Kept as an Activity because onCreate needs getWindowManager.
     */
    private Activity context;
	private ImageView mIvWifi;
	private ImageView mIvWifiAnim;
	private ImageView mIvGprs;
	private ImageView mIvGprsAnim;
    private MMCPayController.OnOrderResult onOrderResult;
    private View.OnClickListener onClickListener1;
    private int status;
    private AnimationDrawable animWifiDrawable;
    private AnimationDrawable animGprsDrawable;

	public NetWordDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        // Logs the analytics event each time a dialog is constructed, whether or not it is shown.
        MobclickAgent.onEvent(context, "no_ internet_pop-up_number");

    }

  	public void setOnOrderResult(MMCPayController.OnOrderResult onOrderResult) {
          this.onOrderResult = onOrderResult;
      }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState); 

      WindowManager manager = context.getWindowManager(); 
      DisplayMetrics dm = new DisplayMetrics();
      manager.getDefaultDisplay().getMetrics(dm);
      // The dialog width is 80% of the screen width; for example, 1080 px gives 864 px.
      int width = (int)(dm.widthPixels * 0.80);
      int height = (int)(dm.heightPixels * 0.5);
      LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
      View view =  LayoutInflater.from(context).inflate(R.layout.oms_mmc_network_dialog, null);
      mIvWifi = (ImageView) view.findViewById(R.id.oms_mmc_toggle_wifi);
      mIvWifiAnim = (ImageView) view.findViewById(R.id.iv_network_wifi_anim);
      mIvGprs = (ImageView) view.findViewById(R.id.oms_mmc_toggle_gprs);
      mIvGprsAnim = (ImageView) view.findViewById(R.id.iv_network_gprs_anim);
      // Both animation ImageViews must hold AnimationDrawables or these casts throw. They are
      // stopped so nothing animates until a toggle is tapped.
      animWifiDrawable = (AnimationDrawable) mIvWifiAnim.getDrawable();
	  animWifiDrawable.stop();
      animGprsDrawable = (AnimationDrawable) mIvGprsAnim.getDrawable();
	  animGprsDrawable.stop();
       mIvWifi.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MobclickAgent.onEvent(context, "click_WiFi_switch_number");
            Toast.makeText(context, R.string.oms_mmc_netword_opening_text, Toast.LENGTH_SHORT).show();
			  mIvWifi.setImageDrawable(context.getResources().getDrawable(R.drawable.oms_mmc_network_toggle_pre));
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Dismisses six seconds later without checking whether Wi-Fi actually connected.
            wifiManager.setWifiEnabled(true);
			  animWifiDrawable.start();
            handler.sendEmptyMessageDelayed(1,6000);
        }
      });
      mIvGprs.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MobclickAgent.onEvent(context, "click_network_switch_number");
            Toast.makeText(context, R.string.oms_mmc_netword_opening_text, Toast.LENGTH_SHORT).show();
            toggleMobileData(context,true);
        }
        });
        TextView tvClose = (TextView) view.findViewById(R.id.tvclose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              MobclickAgent.onEvent(context, "close_network_button");
                // Drops any queued message 1 so a delayed toast and dismiss cannot follow a manual
                // close.
                handler.removeMessages(1);
                dismiss();
            }
        });
      setContentView(view, p);
      }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 从系统设置页返回后，根据移动网络状态刷新开关
		if (hasFocus) {
			// True only after toggleMobileData fell back to opening the settings screen.
			if (mActionSetting) {
				if (isMoblieActive(getContext())) {
				  mIvGprs.setImageDrawable(context.getResources().getDrawable(R.drawable.oms_mmc_network_toggle_pre));
				  mIvGprsAnim.setImageDrawable(context.getResources().getDrawable(R.drawable.oms_mmc_network_gprs_icon6));
				  // Dismisses 1.5 seconds after confirming that mobile data is connected.
				  handler.sendEmptyMessageDelayed(1,1500);
				} else {
				  mIvGprs.setImageDrawable(context.getResources().getDrawable(R.drawable.oms_mmc_network_toggle));
				  mIvGprsAnim.setImageDrawable(context.getResources().getDrawable(R.drawable.oms_mmc_network_gprs_anim));
					// setImageDrawable replaced the drawable, so the field is refreshed;
					// startGprsAnim then animates the drawable actually on screen.
					animGprsDrawable = (AnimationDrawable) mIvGprsAnim.getDrawable();
					animGprsDrawable.stop();
				}
			}
		} 
	}
    
   /**
    * Handles only message 1, which is queued by the toggles and by the focus check.
    */
   Handler handler = new Handler() {
    @Override
	public void handleMessage(Message msg) {
	switch (msg.what) {
		case 1:
			Toast.makeText(context, R.string.oms_mmc_netword_open_text, Toast.LENGTH_SHORT).show();
          	dismiss();
          	break;
		default:
	    break;
		}
	   super.handleMessage(msg);
		}

    };

	protected void startGprsAnim() {
		mIvGprs.setImageDrawable(context.getResources().getDrawable(R.drawable.oms_mmc_network_toggle_pre));
		animGprsDrawable.start();
	}

    /**
     * On success, queues the six-second dismiss and starts the mobile animation. Any exception,
     * such as a missing method or a refused invocation, falls back to the toast and the settings
     * screen instead.
     */
    private void toggleMobileData(Context ctx, boolean on) {
        ConnectivityManager conMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // 通过反射调用隐藏接口开启移动数据，失败则跳转系统设置
            Method setMobileDataEnabled = conMgr.getClass()
                    .getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabled.invoke(conMgr, on);
            handler.sendEmptyMessageDelayed(1,6000);
            startGprsAnim();
        } catch (Exception e) {
			Toast.makeText(ctx, R.string.oms_mmc_netword_hand_open_text, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("android.settings.SETTINGS");
            ctx.startActivity(intent);
			// Makes the next focus gain check the mobile-data state.
			mActionSetting = true;
            e.printStackTrace();
        }
    }

    public static boolean isMoblieActive(Context ctx) {
        ConnectivityManager conMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a cellular radio has no TYPE_MOBILE info; only the CONNECTED state
        // counts as active.
        NetworkInfo info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State state = info == null ? null : info.getState();
        if (NetworkInfo.State.CONNECTED == state) {
            return true;
        }
        return false;
    }

	/**
	 * Never reset once set, so every later focus gain repeats the connectivity check.
	 */
	private boolean mActionSetting = false;
}
