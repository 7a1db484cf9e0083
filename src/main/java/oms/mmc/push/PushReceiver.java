/*
 * Receives push-service broadcasts. Notification-received feedback is intercepted and handed to
 * PushController, which posts the notification itself; the protocol type and message id come from
 * the custom content when it parses. Other broadcasts go to the base receiver. Text messages with
 * a valid protocol go to handleExecuteAction, and the remaining callbacks only log.
 */
package oms.mmc.push;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import oms.mmc.util.L;

public class PushReceiver extends XGPushBaseReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == context || null == intent) {
			return;
		}
		
		String action = intent.getAction();
		if("com.tencent.android.tpush.action.FEEDBACK".equals(action)){
			// Only feedback value 5 is handled here; other values keep the base receiver's
			// handling.
			if (intent.getIntExtra("TPUSH.FEEDBACK", -1) == 5) {
				// 收到通知，交给控制器处理显示
				String custom_content = intent.getStringExtra("_custom_content");
				if (L.Debug) {
					L.d("收到通知");
					L.d(intent.toString());
				}

				// Without a parsable protocol the message uses the public type and the current
				// time in seconds as its id. Two such notifications in the same second therefore
				// share one marker, and the second is skipped.
				int type = BasePublicPushAction.PUBLIC_PUSH_TYPE;
				long msgId = System.currentTimeMillis() / 1000;
				PushProtocol pp = PushProtocol.parser(custom_content);
				if (pp != null) {
					type = pp.getType();
					msgId = pp.getMsgId();
				}
				// This path does not check isEnableXGPush.
				PushController.handleNotifationShowAction(context, intent, msgId, type);
			} else {
				super.onReceive(context, intent);
			}
		}else{
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// This and each callback below returns first when the push switch is off.
		if(!PushController.isEnableXGPush(context))return;
		
		if (context == null || message == null) {
			return;
		}
		if (errorCode == 0) {
			if (L.Debug) {
				L.d(message + "注册成功:" + message.getToken());
			}
		} else {
			if (L.Debug) {
				L.d(message + "注册失败，错误码：" + errorCode);
			}
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if(!PushController.isEnableXGPush(context))return;
		
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
			L.d(text);
		} else {
			text = "反注册失败:" + errorCode;
			L.d(text);
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if(!PushController.isEnableXGPush(context))return;
		
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			if (L.Debug) {
				text = "\"" + tagName + "\"设置成功";
				L.d(text);
			}
		} else {
			if (L.Debug) {
				text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
				L.d(text);
			}
		}
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if(!PushController.isEnableXGPush(context))return;
		
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			if (L.Debug) {
				text = "\"" + tagName + "\"删除成功";
				L.d(text);
			}
		} else {
			if (L.Debug) {
				text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
				L.d(text);
			}
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if(!PushController.isEnableXGPush(context))return;
		
		if (L.Debug) {
			L.d("收到消息:" + message.toString());
		}
		String customContent = message.getCustomContent();
		// Messages without id, t and ac are dropped; the rest are de-duplicated by msgId inside
		// handleExecuteAction.
		PushProtocol pp = PushProtocol.parser(customContent);
		if (pp != null) {
			PushController.handleExecuteAction(context, pp.getMsgId(), pp.getType(), customContent);
		}
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if(!PushController.isEnableXGPush(context))return;
		
		if (context == null || message == null) {
			return;
		}
		// Action type 0 is logged as opened and 1 as cleared; no handler is dispatched from here.
		if (message.getActionType() == 0L) {
			if (L.Debug) {
				L.d("通知被打开 :" + message);
			}
		} else if (message.getActionType() == 1L) {
			if (L.Debug) {
				L.d("通知被清除 :" + message);
			}
		}
		
		if (L.Debug) {
			L.d("广播接收到通知被点击:" + message.toString());
		}

	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	}
}
