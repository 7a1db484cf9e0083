/*
 * Decides whether to show a promotion dialog for another app, based on a JSON config fetched from
 * a server and cached in the "ADLOGIC" SharedPreferences. The constructor fetches the config at
 * most once per calendar day. JsonCallBack stores the result, records today's date and starts
 * downloading the image. startShowAD then runs a chain of checks: launch count, a config that
 * parses and is enabled, not the config last acted on, a two-day gap, the image on disk, and the
 * target package missing or older. Only if all pass does actionShow open the dialog after one
 * second. The dialog's buttons write the "last shown" key that later calls compare against.
 */
package oms.mmc.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

import oms.mmc.R;
import oms.mmc.encryption.MD5;
import oms.mmc.http.AjaxCallBack;
import oms.mmc.http.FinalHttp;
import oms.mmc.numerology.LunarCalendarConvert;
import oms.mmc.util.L;
import oms.mmc.util.MMCConstants;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.PackageUtil;
import oms.mmc.util.Util;

import org.json.JSONObject;

public class NewLingjiADLogic {
	
	/**
	 * 广告图片所在的路径
	 */
	private static final String IMAGPATH = MMCConstants.DEFAULT_SDCARD_WORK_DIR+ "/picture/";
	
	/**
	 * 记录总的请求次数，但请求大于三次刚可以请求广告
	 */
	private static final String SHARE_COUNT = "total_count";
	
	
	/**
	 * 当前日期是否已经请求过服务器
	 */
	private static final String SHARE_LAST_REQUEST_TIME = "last_request_time";
	
	/**
	 * 最后一次的请求动作
	 */
	private static final String SHARE_ACTION_DATA = "json";


	/**
	 * SharedPreferences Name
	 */
	private static final String SHAREDPREFENAME = "ADLOGIC";

	
	/**
	 * 上次显示的时间
	 */
	private static final String SHARE_LAST_SHOW_TIME = "last_show_time";

	/**
	 * 上一次广告展现的内容
	 */
	private static final String SHARE_LAST_SHOW = "last_show_action";
	/**
	 * Read only in the constructor, so a config fetched by this instance's request is used by the
	 * next instance, not this one.
	 */
	private String mAction;
	private SharedPreferences mADsharedPre;
	private Context context;
	private FinalHttp mHttp;
	/**
	 * Stops a second download starting while one is in flight; DownloadCallBack clears it on
	 * success and on failure.
	 */
	private boolean isDownloading = false;
	
	public NewLingjiADLogic(Context context) {

		this.context = context;
		
		mADsharedPre = context.getSharedPreferences(SHAREDPREFENAME, Context.MODE_PRIVATE);
		
		mAction = mADsharedPre.getString(SHARE_ACTION_DATA, null);
		
		// Fetches when nothing is cached or the stored request time falls on an earlier date;
		// otherwise the cached JSON is reused.
		if (mAction == null||!isRequestToday()) {
			
			mHttp = new FinalHttp();
			
			mHttp.get("http://plugin.example/suanming/plugin/gmlingji/update.txt", new JsonCallBack());
		}
	}
	
	/**
	 * 是否需要请求图片数据
	 * @param action
	 */
	private void requestImage(String action){
		// Only type 1 configs carry an image. Bad JSON or a missing "type" or "img" key ends up in
		// the catch below and is only logged.
		if (!isDownloading) {
			try {
				JSONObject json = new JSONObject(action);
				int imageType = json.getInt("type");
				if (imageType == 1) {
					final String imgUrl = json.getString("img");

					String path = getImagePath(imgUrl);
					
					File file = new File(path);
					
					// An image already at the MD5-named path is reused, so each distinct URL is
					// downloaded once.
					if (!file.exists()) {
						
						isDownloading = true;
						
						// Downloading to a ".temp" sibling means the final path exists only after
						// a complete download. Any leftover temp from an earlier attempt is
						// deleted first.
						File temp = new File(file.getAbsolutePath() + ".temp");
						
						if (temp.exists()) {
							temp.delete();
						}
						if (!temp.getParentFile().exists()) {
							temp.getParentFile().mkdirs();
						}
						
						if (mHttp == null) {
							mHttp = new FinalHttp();
						}

						// The final path is passed to the callback, which renames the temp file to
						// it.
						mHttp.download(imgUrl,temp.getAbsolutePath(),new DownloadCallBack(file.getAbsolutePath()));
					}
				}
			} catch (Exception e) {
				L.w(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 根据图片地址返回该图片所在本地的图片地址
	 * @param url
	 * @return
	 */
	private String getImagePath(String url) {
		// Hashing the URL gives a stable file name, so a new image URL in the config maps to a new
		// file and triggers a fresh download.
		return IMAGPATH + MD5.getMD5Str(url);
	}
	
	private class DownloadCallBack extends AjaxCallBack<File>{
		
		String targetPath;
		
		DownloadCallBack(String targetPath) {
			this.targetPath = targetPath;
		}
		
		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			L.d("灵机广告:下载图片成功");
			// The rename publishes the image under the path that startShowAD checks with exists().
			t.renameTo(new File(targetPath));
			isDownloading = false;
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Rebuilds the temp name from the final path, matching the name created in
			// requestImage.
			new File(targetPath + ".temp").delete();
			isDownloading = false;
		}
	}

	/**
	 * 对数据进行分析
	 * @param action
	 * @return
	 */
	private NewLingInfo getLingInfo(String action){
		// Any missing key or wrong type throws inside the try, so the method returns null and
		// startShowAD gives up for this call.
		NewLingInfo lingInfo = null;
		try {
			JSONObject object = new JSONObject(action);
			int version = object.getInt("v");
			int type = object.getInt("type");
			String img = object.getString("img");
			String pkg = object.getString("package");
			int vc = object.getInt("vc");
			boolean enable = object.getBoolean("enable");
			File file = new File(getImagePath(img));

			// The raw JSON becomes the content, which the dialog later stores as the last-shown
			// action.
			lingInfo = new NewLingInfo(action);
			lingInfo.setEnable(enable);
			lingInfo.setImageUrl(img);
			lingInfo.setPkg(pkg);
			lingInfo.setType(type);
			lingInfo.setV(version);
			lingInfo.setVc(vc);
			lingInfo.setImageFile(file);
		} catch (Exception e) {
			L.w(e.getMessage(), e);
		}
		return lingInfo;
	}
	
	private class JsonCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			try {
				L.d("灵机广告:"+t);
				mADsharedPre.edit().putString(SHARE_ACTION_DATA, t).commit();
				// The day is marked before the image download, so a failed download does not cause
				// another fetch until the date changes.
				setRequestToday();
				requestImage(t);
			} catch (Exception e) {
				L.w(e.getMessage(), e);
			}
		}
		
	}

	public void startShowAD() {

		// getTotalCount increments the stored count on every call, so the first three calls never
		// show anything. For example, a stored 3 becomes 4 and passes.
		if (getTotalCount()>3) {
			
			if (mAction == null) {
				return;
			}
			
			NewLingInfo lingInfo = getLingInfo(mAction);
			
			if (lingInfo == null) {
				return;
			}
			
			if (!lingInfo.isEnable()) {
				return;
			}
			
			// A config the user already acted on stays hidden until the server sends JSON that
			// differs in any character.
			if (isLastShowAction(mAction)) {
				return;
			}
			
			if (!isEnableShowTime()) {
				return;
			}
			
			// When the image is missing, this call only starts the download; the dialog can appear
			// on a later call once the file exists.
			if (!lingInfo.getImageFile().exists()) {
				requestImage(mAction);
			}else {
				
				// If the target app is installed at versionCode >= vc, the config is marked as
				// shown and no dialog appears. If it is not installed (null) or is older, the
				// dialog is shown.
				PackageInfo packInfo = PackageUtil.getPackageInfo(context, lingInfo.getPkg());
				
				if (packInfo != null) {
					int versionCode = packInfo.versionCode;
					if (versionCode >= lingInfo.getVc()) {
						setLastShowAction(mAction);
						return;
					}
				}
				
				actionShow(lingInfo);
			}
		}
		
	}
	
	public void actionShow(NewLingInfo info) {
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the one-second delay the Activity may be closing; showing a dialog then is
				// skipped.
				if (context instanceof Activity) {
					if (((Activity)context).isFinishing()) {
						return;
					}
				}
				ShowNewLingjiAD ad = new ShowNewLingjiAD(context, info);
				ad.show();
				// The show time is written only when the dialog is actually shown, which is what
				// starts the two-day gap.
				setLastShowTime();
			}
		}, 1000);
	}
	
	/**
	 * 是否已经到了可以展现时间
	 * @return
	 */
	private boolean isEnableShowTime() {
		// -1 means the dialog was never shown, which is allowed. A daysBetween result of 0 or 1
		// blocks, and 2 or more allows.
		long lastShowTime = mADsharedPre.getLong(SHARE_LAST_SHOW_TIME, -1);
		if (lastShowTime != -1) {
			Calendar lastShows = Calendar.getInstance();
			lastShows.setTimeInMillis(lastShowTime);
			Calendar current = Calendar.getInstance();
			long days = LunarCalendarConvert.daysBetween(lastShows, current);
			if (days<2) {
				return false;
			}
		}
		return true;
	}

	private void setLastShowTime() {
		mADsharedPre.edit().putLong(SHARE_LAST_SHOW_TIME, System.currentTimeMillis()).commit();
	}


	private boolean isLastShowAction(String action){
		String lastAction = mADsharedPre.getString(SHARE_LAST_SHOW,null);
		// With no stored action nothing counts as a repeat, so the first config always passes this
		// check.
		if (Util.isEmpty(lastAction)) {
			return false;
		}
		return lastAction.equals(action);
	} 
	
	private void setLastShowAction(String action){
		mADsharedPre.edit().putString(SHARE_LAST_SHOW, action).commit();
	}
	
	/**
	 * 判断上一次请求时间为不为今天，为了避免重复请求
	 * @return
	 */
	private boolean isRequestToday() {
		// Compares calendar year, month and day in the default time zone, not 24 hours elapsed. A
		// request at 23:59 followed by one at 00:01 counts as a new day.
		long lasttime = mADsharedPre.getLong(SHARE_LAST_REQUEST_TIME, -1);
		if (lasttime == -1) {
			return false;
		} else {

			Calendar calendarlast = Calendar.getInstance();
			calendarlast.setTimeInMillis(lasttime);
			int year = calendarlast.get(Calendar.YEAR);
			int month = calendarlast.get(Calendar.MONTH);
			int day = calendarlast.get(Calendar.DAY_OF_MONTH);

			Calendar calendarCurrent = Calendar.getInstance();
			int curyear = calendarCurrent.get(Calendar.YEAR);
			int curmonth = calendarCurrent.get(Calendar.MONTH);
			int curday = calendarCurrent.get(Calendar.DAY_OF_MONTH);

			if (curyear == year && month == curmonth && day == curday) {
				return true;
			}

			return false;
		}
	}
	
	/**
	 * 获得App已经启动了多少次
	 * @return
	 */
	private int getTotalCount(){
		// Reading the count also increments and stores it, so each call is counted as one launch.
		int count = mADsharedPre.getInt(SHARE_COUNT, 0);
		count++;
		mADsharedPre.edit().putInt(SHARE_COUNT, count).commit();
		return count;
	}
	
	/**
	 * 设置今天已经请求过了，为下次是否重新请求的判断。
	 */
	private void setRequestToday() {
		mADsharedPre.edit().putLong(SHARE_LAST_REQUEST_TIME, System.currentTimeMillis()).commit();
	}
	
	/**
	 * Full-window dialog that shows the cached image as its background, with buttons to open the
	 * target package or close.
	 */
	public class ShowNewLingjiAD extends Dialog implements View.OnClickListener{

		Context mContext;
		NewLingInfo info;
		CheckBox checkBox;
		
		public ShowNewLingjiAD(Context context,NewLingInfo info) {
			super(context,R.style.OMSMMCTRANSLUCENTDialog);
			this.mContext = context;
			this.info = info;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.oms_mmc_new_lingji_ad);
			
			WindowManager.LayoutParams lp = getWindow().getAttributes(); 
			
			
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			
			// For example, a 1080x1920 screen gives a 972x1440 window; the cast truncates
			// fractions.
			lp.width = (int) (dm.widthPixels* 0.9);
			lp.height = (int) (dm.heightPixels* 0.75);
			getWindow().setAttributes(lp);//一定要设置Attributes，才能起作用。
			
			LinearLayout bgLayout = (LinearLayout) findViewById(R.id.linearLayout_bg);
			try {
				// If the file cannot be decoded, image is null and the layout keeps its own
				// background; exceptions are ignored.
				Drawable image =  Drawable.createFromPath(info.getImageFile().getAbsolutePath());
				if (image != null) {
					bgLayout.setBackgroundDrawable(image);
				}
			} catch (Exception e) {
			}
			
			setCanceledOnTouchOutside(true);
			setCancelable(false);
			checkBox = (CheckBox) findViewById(R.id.checkBox1);
			
			findViewById(R.id.btn_colse).setOnClickListener(this);
			findViewById(R.id.btn_goNewlingji).setOnClickListener(this);
			
			
		}
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			// The go button always records this config as acted on, so it is not offered again.
			if (id == R.id.btn_goNewlingji) {
				MMCUtil.goMark(mContext, info.getPkg());
				MobclickAgent.onEvent(mContext, "gotonewlingji");
				dismiss();
				setLastShowAction(info.getContent());
			} else if (id == R.id.btn_colse) {
				dismiss();
				if (checkBox.isChecked()) {
					setLastShowAction(info.getContent());
				}
			}
			
		}
		
	}
	
}
