// Stand-in for the Tencent XG push SDK (XGPushBaseReceiver); own code written from the app's
// PushReceiver and BasePublicPushAction. Decodes the broadcasts XGPushManager sends and the one a
// cleared notification sends; PushReceiver handles shown notifications itself.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (XGPushManager.ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(XGPushManager.EXTRA_TITLE),
					intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
					intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT)));
		} else if (XGPushManager.ACTION_PUSH_CANCELLED.equals(action)) {
			// 通知被清除
			onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra(XGPushManager.EXTRA_TITLE),
					intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
					intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT), 1L));
		} else if (XGPushManager.ACTION_FEEDBACK.equals(action)) {
			int code = intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, 0);
			switch (intent.getIntExtra(XGPushManager.EXTRA_FEEDBACK, -1)) {
			case XGPushManager.FEEDBACK_REGISTER:
				onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra(XGPushManager.EXTRA_TOKEN),
						intent.getStringExtra(XGPushManager.EXTRA_ACCOUNT)));
				break;
			case XGPushManager.FEEDBACK_UNREGISTER:
				onUnregisterResult(context, code);
				break;
			case XGPushManager.FEEDBACK_SET_TAG:
				onSetTagResult(context, code, intent.getStringExtra(XGPushManager.EXTRA_TAG));
				break;
			case XGPushManager.FEEDBACK_DELETE_TAG:
				onDeleteTagResult(context, code, intent.getStringExtra(XGPushManager.EXTRA_TAG));
				break;
			// In this stub, FEEDBACK_SHOWED and unknown types end here without a callback, so
			// onNotifactionShowedResult is never called from onReceive. The SDK instead reports a
			// shown notification through onNotifactionShowedResult.
			default:
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
