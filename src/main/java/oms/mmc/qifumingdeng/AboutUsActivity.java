/*
 * Shows an about-us screen with a close button and an account label. Tapping the label checks,
 * through haveInstallApp, whether a fixed messaging-app package is installed. If it is, the tap
 * launches that app's launcher activity and, on API levels above 10, puts a fixed account string
 * on the clipboard so it can be pasted there.
 */
package oms.mmc.qifumingdeng;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;

public class AboutUsActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.characters_bazi_about_us);
		initView();
	}

	private void initView() {
		ImageButton closeImgbtn = (ImageButton) findViewById(R.id.about_close_img_btn);
		// The activity itself is the close button's listener; its onClick reacts only to this
		// button's id and finishes the screen.
		closeImgbtn.setOnClickListener(this);

		TextView tvWX = (TextView) findViewById(R.id.tv_about_wx_num);
		tvWX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when the package is missing: no launch, no clipboard copy and no
				// message to the user.
				if (haveInstallApp(getBaseContext(), "com.tencent.mm")) {
					Intent openWeixinIntent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.LauncherUI");
					openWeixinIntent.setAction(Intent.ACTION_MAIN);
					openWeixinIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					openWeixinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openWeixinIntent.setComponent(cmp);
					startActivityForResult(openWeixinIntent, 0);
					// ClipData and this ClipboardManager exist only from API 11, so older devices
					// still get the app launched but skip the copy.
					if (Build.VERSION.SDK_INT > 10) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData data = ClipData.newPlainText(null, "example_wx_account");
						clipboard.setPrimaryClip(data);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.about_close_img_btn) {
			finish();
		}
	}

	/**
	 * Returns true only when the package manager finds the package; a NameNotFoundException is
	 * logged and leaves the result false.
	 */
	private boolean haveInstallApp(Context context, String packName) {
		boolean havePackge = false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(packName, 0);
			if (pInfo != null) {
				havePackge = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return havePackge;
	}
}
