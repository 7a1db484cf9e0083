// Stand-in for the Tencent XG push SDK (XGBasicPushNotificationBuilder); own code written from the
// app's callers.
package com.tencent.android.tpush;

import android.app.Notification;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a plain notification from an icon, defaults (sound / vibrate), flags, title and ticker.
 */
public class XGBasicPushNotificationBuilder {

	protected int icon;
	protected int defaults;
	protected int flags;
	protected String title;
	protected String tickerText;

	public XGBasicPushNotificationBuilder setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public int getFlags() {
		return flags;
	}

	public XGBasicPushNotificationBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public XGBasicPushNotificationBuilder setTickerText(String tickerText) {
		this.tickerText = tickerText;
		return this;
	}

	/**
	 * Reads the settings from a JSON text (keys icon, defaults, flags, title, ticker); missing keys
	 * keep their value.
	 */
	public void decode(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		icon = json.optInt("icon", icon);
		defaults = json.optInt("defaults", defaults);
		flags = json.optInt("flags", flags);
		title = json.optString("title", title);
		tickerText = json.optString("ticker", tickerText);
	}

	@SuppressWarnings("deprecation")
	public Notification buildNotification(Context context) {
		Notification nf = newBuilder(context).build();
		nf.flags |= flags;
		return nf;
	}

	@SuppressWarnings("deprecation")
	protected Notification.Builder newBuilder(Context context) {
		int iconRes = icon != 0 ? icon : context.getApplicationInfo().icon;
		CharSequence titleText = title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager());
		return new Notification.Builder(context).setSmallIcon(iconRes).setContentTitle(titleText)
				.setContentText(tickerText).setTicker(tickerText).setDefaults(defaults)
				.setWhen(System.currentTimeMillis());
	}
}
