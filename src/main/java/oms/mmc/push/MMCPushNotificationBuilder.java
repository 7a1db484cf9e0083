/*
 * Extends the push service's custom notification builder with an optional large-icon Bitmap and
 * its visibility, both applied to the built notification's content view.
 */
package oms.mmc.push;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.android.tpush.XGCustomPushNotificationBuilder;

import org.json.JSONException;

public class MMCPushNotificationBuilder extends XGCustomPushNotificationBuilder {

	private Bitmap iconBitmap;// 大图标Bitmap
	private int iconVisibility = View.VISIBLE;// 大图标可见性，默认可见
	
	public MMCPushNotificationBuilder() {
		super();
	}
	
	/**
	 * 设置大图标
	 */
	public MMCPushNotificationBuilder setLayoutIconBitmap(Bitmap bitmap) {
		this.iconBitmap = bitmap;
		return this;
	}
	
	public MMCPushNotificationBuilder setIconVisibility(int visibility) {
		this.iconVisibility = visibility;
		return this;
	}

	@Override
	public void decode(String content) throws JSONException {
		super.decode(content);
		
		// Decoding resets both extras, so values from earlier setters do not carry into a decoded
		// builder.
		iconBitmap = null;
		iconVisibility = View.VISIBLE;
	}
	
	@Override
	public Notification buildNotification(Context context) {
		Notification nf = super.buildNotification(context);
		
		// A null Bitmap keeps the layout's own image; visibility is applied either way.
		if(iconBitmap != null) nf.contentView.setImageViewBitmap(getLayoutIconId(), iconBitmap);
		nf.contentView.setViewVisibility(getLayoutIconId(), iconVisibility);
		
		return nf;
	}

}
