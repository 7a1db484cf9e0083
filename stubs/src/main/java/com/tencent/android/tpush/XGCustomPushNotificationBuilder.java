// Stand-in for the Tencent XG push SDK (XGCustomPushNotificationBuilder); own code written from
// the app's callers.
package com.tencent.android.tpush;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Builds a notification with its own content view: the icon (getLayoutIconId) beside the title,
 * on the system's icon-and-text layout.
 */
public class XGCustomPushNotificationBuilder extends XGBasicPushNotificationBuilder {

	public int getLayoutIconId() {
		return android.R.id.icon;
	}

	@Override
	@SuppressWarnings("deprecation")
	public Notification buildNotification(Context context) {
		int iconRes = icon != 0 ? icon : context.getApplicationInfo().icon;
		RemoteViews views = new RemoteViews("android", android.R.layout.activity_list_item);
		views.setImageViewResource(getLayoutIconId(), iconRes);
		views.setTextViewText(android.R.id.text1, title != null ? title : tickerText);
		Notification nf = newBuilder(context).setContent(views).build();
		nf.contentView = views;
		nf.flags |= flags;
		return nf;
	}
}
