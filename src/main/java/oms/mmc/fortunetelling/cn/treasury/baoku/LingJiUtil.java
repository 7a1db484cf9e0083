/*
 * Shows a dialog offering the Lingji app. The dialog is neither kept nor returned, so callers
 * learn the user's choice only through the listener, which both buttons reach.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import oms.mmc.fortunetelling.cn.treasury.R;
import oms.mmc.tools.BaseLingJiReturn;
import oms.mmc.util.MMCUtil;

/**
 * 灵机妙算相关的对话框
 */
public class LingJiUtil {

	/**
	 * 显示下载灵机妙算的对话框：“下载”打开灵机妙算的市场页面，两个按钮之后都回调listener。
	 * @return 是否显示了对话框(Activity已结束时不显示)
	 */
	public static boolean showDownloadLingJiDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
		// No dialog is shown on a finishing activity. The false result lets callers carry on
		// without it.
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.treasury_lingji_dialog_title)
				.setMessage(R.string.treasury_lingji_dialog_message)
				.setPositiveButton(R.string.treasury_lingji_dialog_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The market page is opened before the listener runs, so the listener's
						// click arrives after navigation has started.
						MMCUtil.goMark(activity, BaseLingJiReturn.LINGJIMIAOXUAN_CN_PACKAGE);
						if (listener != null) {
							listener.onClick(dialog, which);
						}
					}
				})
				.setNegativeButton(R.string.treasury_lingji_dialog_exit, listener)
				.show();
		return true;
	}
}
