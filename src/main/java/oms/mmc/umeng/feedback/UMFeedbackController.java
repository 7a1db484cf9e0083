/*
 * Static entry points that each create a fresh FeedbackAgent for the activity: one syncs developer
 * replies and the other opens the feedback screen.
 */
package oms.mmc.umeng.feedback;

import android.app.Activity;

import com.umeng.fb.FeedbackAgent;

/**
 * 友盟用户反馈的入口
 */
public class UMFeedbackController {

	/**
	 * 同步开发者的回复（启动时调用）
	 */
	public static void feedbackSyns(Activity activity) {
		new FeedbackAgent(activity).syncReplies();
	}

	/**
	 * 打开用户反馈界面
	 */
	public static void goUMFeedback(Activity activity) {
		new FeedbackAgent(activity).openFeedback();
	}
}
