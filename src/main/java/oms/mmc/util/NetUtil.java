/*
 * Reports whether the active network is connected, treating a missing ConnectivityManager or no
 * active network as offline, and can show a short toast when offline.
 */
package oms.mmc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import oms.mmc.R;

/**
 * 网络状态
 */
public class NetUtil {

	/**
	 * 是否有可用网络
	 *
	 * @param showToast 没有网络时是否提示
	 */
	public static boolean hasNetWorkStatus(Context context, boolean showToast) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			Toast.makeText(context, R.string.oms_mmc_net_error, Toast.LENGTH_SHORT).show();
		}
		return connected;
	}
}
