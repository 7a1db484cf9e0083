package oms.mmc.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * 一种推送协议的处理器，按协议号(getPushType)注册到PushController。
 * 返回null的getBasiceIntent/getNotification表示交给公共处理方式生成。
 */
public interface PushAction {

	/** 处理的推送协议号 */
	int getPushType();

	/** 收到通知时，显示通知 */
	void onNotifationShowAction(Context context, Intent intent);

	/** 收到应用内消息(透传)时的动作 */
	void onExecuteAction(Context context, String customContent);

	/** 通知被点击(result为0)或被清除(result为1) */
	void onNotifactionClickAction(Context context, long msgId, int result, String customContent);

	/** 生成通知 */
	Notification getNotification(Context context, String title, String content, PushMessage mpm, String customContent);

	/** 点击通知时打开的Intent */
	Intent getBasiceIntent(Context context, PushActionType actionType, boolean hasCustomContent, String customContent);
}
