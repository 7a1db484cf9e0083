/*
 * Turns an incoming push broadcast into a posted system notification. onNotifationShowAction
 * parses the "pushmessage" extra into a PushMessage. It then asks the optional delegate
 * PushAction, set through setPushAction, for a click Intent and a Notification. If the delegate
 * returns null, this class's own getBasiceIntent and getNotification are used, and the app launch
 * Intent is the last fallback for the click target. Finally it picks a notification id, attaches
 * click and delete PendingIntents and posts through NotificationManager.
 */
package oms.mmc.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.android.tpush.XGBasicPushNotificationBuilder;

import java.net.URISyntaxException;
import java.util.Random;

import oms.mmc.R;
import oms.mmc.util.L;
import oms.mmc.util.PackageUtil;
import oms.mmc.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的公共处理方式。包括公共 
 * 
 */
public class BasePublicPushAction implements PublicPushAction {

	/**
	 * Type-specific delegate consulted first; null when the message uses the public type, in which
	 * case only the defaults in this class apply.
	 */
	private PushAction mPushAction;
	public static final int PUBLIC_PUSH_TYPE = 0;

	@Override
	public void setPushAction(PushAction action) {
		mPushAction = action;
	}

	@Override
	public int getPushType() {
		return PUBLIC_PUSH_TYPE;
	}

	@Override
	public void onNotifationShowAction(Context context, Intent intent) {
		// A payload that fails to parse only logs the stack trace, and no notification is posted.
		String pushmessage = intent.getStringExtra("pushmessage");
		PushMessage pm = null;
		try {
			pm = PushMessage.parse(pushmessage);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		if (L.Debug) {
			if (intent.getExtras() != null) {
				L.d(String.valueOf(intent.getExtras()));
			}
		}

		String title = intent.getStringExtra("_title");
		String content = intent.getStringExtra("_content");
		String customContent = intent.getStringExtra("_custom_content");
		// True only for non-empty custom content that is not an empty JSON object: "{}" gives
		// false, {"t":2} gives true.
		boolean ec = !Util.isEmpty(customContent) && !"{}".equalsIgnoreCase(customContent);

		// 添加intent跳转动作
		Intent activityIntent = null;
		if (mPushAction != null) {
			activityIntent = mPushAction.getBasiceIntent(context, pm.actionType, ec, customContent);
		}
		if (activityIntent == null) {
			activityIntent = getBasiceIntent(context, pm.actionType, ec, customContent);
		}
		if (activityIntent == null) {
			// 未知的操作类型或无法解析的Intent URI: 点击时打开应用
			activityIntent = PackageUtil.getAppLaunchIntent(context, context.getPackageName());
		}

		Notification nf = null;
		if (mPushAction != null) {
			nf = mPushAction.getNotification(context, title, content, pm, customContent);
		}
		if (nf == null) {
			nf = getNotification(context, title, content, pm, customContent);
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PushActionType pat = pm.actionType;

		// Non-positive ids are replaced by 10032 plus a random 0 to 999, giving 10032 to 11031, so
		// each such message usually gets its own slot instead of replacing the previous one.
		int n_id = pm.getN_id();
		if (n_id <= 0) {
			Random rm = new Random(System.currentTimeMillis());
			n_id = 10032 + rm.nextInt(1000);
		}
		// Checks the parsed id rather than n_id, which has already been replaced; a payload id of
		// -1 clears every shown notification before the new one is posted.
		if (pm.getN_id() == -1) {
			nm.cancelAll();
		}
		
		// A positive pf from aty_attr replaces FLAG_UPDATE_CURRENT for both the click and delete
		// PendingIntents.
		int pf = PendingIntent.FLAG_UPDATE_CURRENT;
		if(pat.atyAttr != null && pat.atyAttr.pf_ > 0){
			pf = pat.atyAttr.pf_;
		}
		// Using n_id as the request code keeps PendingIntents of different notifications from
		// being merged.
		PendingIntent pContentIntent = PendingIntent.getActivity(context.getApplicationContext(), n_id, activityIntent, pf);
		nf.contentIntent = pContentIntent;

		// The delete broadcast carries every extra of the incoming push, plus packName and
		// action=1.
		Intent deleteIntent = new Intent(intent);
		deleteIntent.setAction("com.tencent.android.tpush.action.PUSH_CANCELLED.RESULT");
		deleteIntent.putExtra("packName", context.getPackageName());
		deleteIntent.putExtra("action", 1);
		deleteIntent.putExtras(intent);
		PendingIntent pdeleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(), n_id, deleteIntent, pf);
		nf.deleteIntent = pdeleteIntent;
		
		nm.notify(n_id, nf);
	}

	@Override
	public void onExecuteAction(Context context, String customContent) {
		
	}

	@Override
	public Notification getNotification(Context context, String title, String content, PushMessage mpm, String customContent) {
		// 查看是否添加了自定义Icon样式
		int iconRes = context.getApplicationInfo().icon;
		// The icon defaults to the app icon. The custom content's "icon" key picks the "push" or
		// "none" drawable; a missing key or bad JSON throws JSONException, which is only logged,
		// so the app icon stays.
		if (!Util.isEmpty(customContent)) {
			try {
				String icon = new JSONObject(customContent).getString("icon");
				if ("push".equals(icon)) {
					iconRes = R.drawable.oms_mmc_push_icon;
				} else if ("none".equals(icon)) {
					iconRes = R.drawable.oms_mmc_transparent;
				} else {
					L.d("未知icon:" + icon);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		XGBasicPushNotificationBuilder cpnb = new XGBasicPushNotificationBuilder();
		// These are base values: defaults is overwritten below, and further flags are OR-ed onto
		// these.
		cpnb.setIcon(iconRes).setDefaults(0).setFlags(Notification.FLAG_AUTO_CANCEL);
		// 设置通知铃声和震动
		int defaults = 0;
		// Sound and vibration are independent: ring=1, vibrate=0 gives DEFAULT_SOUND only; both
		// zero gives 0, a silent notification.
		if (mpm.ring != 0) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (mpm.vibrate != 0) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		cpnb.setDefaults(defaults);

		// 设置是否可清理
		if (mpm.getClearable() != 0) {
			// Any non-zero clearable keeps auto-cancel only; zero takes the else branch, adding
			// FLAG_NO_CLEAR next to the auto-cancel flag set earlier.
			cpnb.setFlags(cpnb.getFlags() | Notification.FLAG_AUTO_CANCEL);
		} else {
			cpnb.setFlags(cpnb.getFlags() | Notification.FLAG_NO_CLEAR);
		}

		cpnb.setTitle(title);
		cpnb.setTickerText(content);

		return cpnb.buildNotification(context);

	}

	/**
	 * Maps action_type to an Intent. 1 opens a named Activity of this package, or the launch
	 * Intent; 2 views the url; 3 parses an intent: URI. Any other type, or an unparsable URI,
	 * returns null so the caller falls back to the launch Intent.
	 */
	@Override
	public Intent getBasiceIntent(Context context, PushActionType actionType, boolean hasCustomContent, String customContent) {
		Intent notificationIntent = null;
		switch (actionType.actionType) {
		case 1: // 打开Activity
			if (!Util.isEmpty(actionType.activity)) {
				notificationIntent = new Intent();
				notificationIntent.setClassName(context.getPackageName(), actionType.activity);
			} else {
				notificationIntent = PackageUtil.getAppLaunchIntent(context, context.getPackageName());
			}

			int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;

			// A positive if from aty_attr replaces all flags, minus the URI grant bits, and
			// returns early, skipping the defaults below.
			if (actionType.atyAttr != null && actionType.atyAttr.if_ > 0) {
				notificationIntent.setFlags(withoutUriGrants(actionType.atyAttr.if_));
				return notificationIntent;
			}

			if (hasCustomContent) {
				flags = Intent.FLAG_ACTIVITY_NEW_TASK;
			}

			notificationIntent.addFlags(flags);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			return notificationIntent;
		case 2: { // 打开浏览器
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionType.url));
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("activity", actionType.url);
			notificationIntent.putExtra("notificationActionType", 2);
			return notificationIntent;
		}
		case 3: { // 通过Intent URI打开
			try {
				notificationIntent = Intent.parseUri(actionType.intent, Intent.URI_INTENT_SCHEME);
				// Clearing the selector and the grant bits makes the parsed Intent resolve on its
				// own component and data, with no URI read or write grant.
				notificationIntent.setSelector(null);
				notificationIntent.setFlags(withoutUriGrants(notificationIntent.getFlags()));
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("activity", actionType.intent);
				notificationIntent.putExtra("notificationActionType", 3);
			} catch (URISyntaxException e) {
				L.e("TPush", "打开intent异常", e);
			}
			break;
		}
		}
		L.e("TPush", "未知的操作类型:" + actionType.actionType);
		return notificationIntent;
	}

	@Override
	public void onNotifactionClickAction(Context context, long msgId, int result, String customContent) {
		
	}

	/**
	 * Clears only the two grant bits, e.g. NEW_TASK | GRANT_READ_URI_PERMISSION becomes NEW_TASK.
	 */
	private static int withoutUriGrants(int flags) {
		return flags & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}
}
