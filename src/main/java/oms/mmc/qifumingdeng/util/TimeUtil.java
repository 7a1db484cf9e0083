/*
 * Reads the screen height in pixels and builds and compares time strings. The display fields stay
 * null and 0 until getDisplay is called.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;

public class TimeUtil {
	private Context context;
	public DisplayMetrics dm;
	public float h;
	public TimeUtil(Context context) {this.context = context;}
	/**获取显示方法*/
	public void getDisplay() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Reads through the default display's WindowManager metrics; getDisplay must run before dm
		// or h is used.
		h = dm.heightPixels;
	}
	
	//只算到时分秒
	public static String beginTime(int beforedate_year,int beforedate_month,int beforedate_day,int beforedate_hour,int beforedate_min,int beforedate_sec){
		String Beforedate_year = beforedate_year+"-";
		String Beforedate_month =beforedate_month+ "-";
		String Beforedate_day =  beforedate_day+ " ";
		String Beforedate_hour = beforedate_hour+":";
		String Beforedate_min = beforedate_min+":";
		String Beforedate_sec = beforedate_sec+"";
		return Beforedate_year+Beforedate_month+Beforedate_day+Beforedate_hour+Beforedate_min+Beforedate_sec;
	}
	/**
	 * Builds the same format as beginTime.
	 */
	public static String endTime(int nowdate_year,int nowdate_month,int nowdate_day,int nowdate_hour,int nowdate_min,int nowdate_sec){
		String Nowdate_year = nowdate_year+"-";
		String Nowdate_month = nowdate_month+ "-";
		String Nowdate_day =  nowdate_day+ " ";
		String Nowdate_hour = nowdate_hour+":";
		String Nowdate_min = nowdate_min+":";
		String Nowdate_sec = nowdate_sec+"";
		return Nowdate_year+Nowdate_month+Nowdate_day+Nowdate_hour+Nowdate_min+Nowdate_sec;
	}

	/**两个时间相差的天数*/
	@SuppressWarnings("unused")
	public static long TimediFF(String begintime, String endtime) {
		// Seconds are not parsed, so the strings from beginTime/endTime only parse as far as minutes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Any parse failure is swallowed and 0 is returned. Integer division keeps whole days
		// only, so 36 hours gives 1.
		long day = 0;
		try {
			long beginL = format.parse(begintime).getTime();
			long endL = format.parse(endtime).getTime();
			day=  (endL-beginL) / (24*60*60*1000);// 天
			long hour = (endL-beginL) % (24*60*60*1000)/(60*60*1000);// 小时
			long min = (endL-beginL) % (24*60*60*1000) % (60*60*1000)/(60*1000);// 分钟
		} catch (Exception e) {}
		return day;
	}
	
}
