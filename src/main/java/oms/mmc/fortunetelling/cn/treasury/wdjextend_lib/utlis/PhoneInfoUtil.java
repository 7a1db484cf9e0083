/*
 * Chooses the shortcut name resource from the device manufacturer, which it reads from Build by
 * reflection. The default is R.string.qq_name, and eight exact, case-sensitive manufacturer values
 * pick other strings. ExtendUtil uses the result both as the shortcut title and as the title
 * hasShortCut searches for.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

import oms.mmc.fortunetelling.cn.treasury.R;

public class PhoneInfoUtil {
	
	public static String getPhoneType(Context context) {
		String phoneName = context.getResources().getString(R.string.qq_name);
		try {

			Field field_sdk_ver = android.os.Build.VERSION.class
					.getField("SDK_INT");
			// These are static fields, so the instance passed to get is ignored. SDK_INT, MODEL
			// and DEVICE only feed the log; MANUFACTURER alone decides the name.
			int sdk_ver = (Integer) field_sdk_ver.get(new Build.VERSION());

			Field manu_field = android.os.Build.class
					.getField("MANUFACTURER");
			String manu = (String) manu_field.get(new Build());
			
			Field field_model = android.os.Build.class
					.getField("MODEL");
			String model = (String) field_model.get(new Build());
			
			Field field_device = android.os.Build.class
					.getField("DEVICE");
			String device = (String) field_device.get(new Build());

			Log.d("android", "牌子:" + manu + " 型号:" + model + " SDK版本:" + sdk_ver
					+ " 模组号码:" + device);
			
			// Matching is exact: "Xiaomi" selects xiaomi_name, while "lge" or "Samsung" keep the
			// default.
			if (manu.equals("LGE")) {
				phoneName = context.getResources().getString(R.string.lg_name);
			}else if(manu.equals("Xiaomi")){
				phoneName = context.getResources().getString(R.string.xiaomi_name);
			}else if(manu.equals("samsung")){
				phoneName = context.getResources().getString(R.string.sanxing_name);
			}else if (manu.equals("Meizu")) {
				phoneName = context.getResources().getString(R.string.meizu_name);
			}else if (manu.equals("OPPO")) {
				phoneName = context.getResources().getString(R.string.oppo_name);
			}else if (manu.equals("HUAWEI")) {
				phoneName = context.getResources().getString(R.string.huawei_name);
			}else if (manu.equals("LENOVO")) {
				phoneName = context.getResources().getString(R.string.lianxiang_name);
			}else if (manu.equals("ZTE")) {
				phoneName = context.getResources().getString(R.string.zhongxing_name);
			}

		} catch (Exception e) {
			// A failure anywhere, such as a null manufacturer reaching equals, leaves phoneName at
			// the qq_name default.
			e.printStackTrace();
		}catch (Throwable e) {
		}
		return phoneName;
	}

}
