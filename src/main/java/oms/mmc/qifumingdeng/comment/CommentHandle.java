/*
 * Decides when MainActivity shows the rating prompt, using preference flags and one static field.
 * initToastDialog either posts TimeTongji after a delay or counts launches toward a threshold.
 * TimeTongji shows the prompt if MainActivity is in the foreground, or else sets a pending flag
 * that shouldShowDialog later uses. A tap on "rate" records a time that judgePinlun passes to
 * judgeIsPinLun, and results 1 and 2 each show a follow-up dialog and update the flags.
 */
package oms.mmc.qifumingdeng.comment;

import android.os.Handler;
import android.view.View;

import java.util.Date;

import oms.mmc.qifumingdeng.MainActivity;
import oms.mmc.qifumingdeng.constant.Constants;
import oms.mmc.qifumingdeng.dialog.HaoPingDialog;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;
import oms.mmc.util.MMCUtil;

/**
 * 好评提示处理类
 * 
 */
public class CommentHandle {
	/**
	 * When the user last tapped "rate". The dialog returns before any tap, so this keeps the time
	 * for the next judgePinlun.
	 */
	private static Date lastHaopinStart;

	public static void initToastDialog(MainActivity activity, Handler handler) {
		/**
		 * 点击好评或者参与点评就不再请求
		 */
		boolean isPinlun = SharedPreferencesUtils.getIsPinlun(activity);
		// Once the user is marked as having rated, nothing is scheduled or counted.
		if (!isPinlun) {
			boolean useMinute = SharedPreferencesUtils.getUseMinute(activity);
			/**
			 * 以停留时间为标准
			 */
			if (useMinute) {
				TimeTongji tt = new TimeTongji(activity);
				handler.postDelayed(tt, Constants.DIALOG_TOAST_TIME);
			} else {
				int useSoftTimes = SharedPreferencesUtils
						.getUseSoftTimes(activity);
				/**
				 * 以使用软件次数为标准（使用次数达到6次时复位并弹出好评框）
				 */
				if (useSoftTimes >= Constants.USE_SOFT_TIME) {
					SharedPreferencesUtils.clearUseSoftTimes(activity);
					showHaoPinDialog(activity);
				} else {
					SharedPreferencesUtils.addUseSoftTimes(activity);
				}
			}
		}
	}

	public static class TimeTongji implements Runnable {
		private MainActivity mActivity;

		public TimeTongji(MainActivity activity) {
			this.mActivity = activity;
		}

		@Override
		public void run() {
			// The foreground check runs when the delay ends, not when the task is posted.
			if (MainActivity.getForegroundActivity() instanceof MainActivity) {
				showHaoPinDialog(mActivity);
			} else {
				/**
				 * 已停留超过1分钟但当前不在主界面，记录下来，待回到主界面时再提示
				 */
				SharedPreferencesUtils.setIsLongToPinlun(mActivity, true);
			}
		}

	}

	/**
	 * 判断用户是否已去评论，并弹出对应的提示框
	 */
	public static Date judgePinlun(final MainActivity activity, Date haopinStart,
			Handler handler) {
		// A null argument falls back to the stored tap time, and the field is then cleared so that
		// each tap is judged only once.
		if (haopinStart == null) {
			haopinStart = lastHaopinStart;
		}
		lastHaopinStart = null;
		int haopinRes = SharedPreferencesUtils.judgeIsPinLun(activity,
				haopinStart);
		// Result 1 marks the user as rated, which stops all future prompts; result 2 switches to
		// time-based mode and resets the count; any other result returns the start time unchanged
		// so the caller can judge it again later.
		if (haopinRes == 1) {
			HaoPingDialog dialog = new HaoPingDialog(activity, haopinRes);
			SharedPreferencesUtils.setIsPinLun(activity, true);
			SharedPreferencesUtils.setIsUsePinLun(activity, false);
			haopinStart = null;
			dialog.show();
		} else if (haopinRes == 2) {
			HaoPingDialog dialog = new HaoPingDialog(activity, haopinRes);
			SharedPreferencesUtils.setUseMinute(activity, true);
			SharedPreferencesUtils.clearUseSoftTimes(activity);
			// useMinute is now true, so this posts a new TimeTongji, provided the user is still
			// not marked as rated.
			initToastDialog(activity, handler);
			haopinStart = null;
			dialog.show();
		}

		return haopinStart;
	}

	/**
	 * 应该弹出好评提示框
	 */
	public static Date shouldShowDialog(MainActivity activity) {
		// Returns non-null only in time-based mode with the pending flag set, and only if the
		// dialog's start time is already known.
		Date date = null;
		boolean isPinlun = SharedPreferencesUtils.getIsPinlun(activity);
		if (!isPinlun) {
			boolean useMinute = SharedPreferencesUtils.getUseMinute(activity);
			/**
			 * 以停留时间为标准
			 */
			if (useMinute) {
				boolean isShow = SharedPreferencesUtils
						.getIsLongToPinlun(activity);
				if (isShow) {
					date = showHaoPinDialog(activity);
				}
			}
		}

		return date;
	}

	public static Date showHaoPinDialog(final MainActivity activity) {
		// Clears the pending flag so that the same delayed prompt is not shown twice.
		SharedPreferencesUtils.setIsLongToPinlun(activity, false);
		// A one-element array lets the anonymous listener store the tap time.
		final Date[] haopinStart = new Date[1];
		HaoPingDialog haoPingDialog = new HaoPingDialog(activity,
				new HaoPingDialog.OnHaoPinDiaClick() {
					@Override
					public void onHaopinClick(View v) {
						haopinStart[0] = lastHaopinStart = new Date();
						MMCUtil.goMark(activity);
					}

					@Override
					public void onCancelClick(View v) {
						handleCancel(activity);
					}

					@Override
					public void onBackClick() {
						handleCancel(activity);
					}
				});
		haoPingDialog.show();
		// The dialog is not modal, so this returns before any click and is null; the tap's time
		// reaches judgePinlun through lastHaopinStart.
		return haopinStart[0];
	}

	/**
	 * Cancel or back switches the rules to launch counting and resets the count to zero.
	 */
	public static void handleCancel(MainActivity activity) {
		SharedPreferencesUtils.setUseMinute(activity, false);
		SharedPreferencesUtils.clearUseSoftTimes(activity);
	}

}
