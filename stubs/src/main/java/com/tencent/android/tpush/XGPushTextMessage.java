// Stand-in for the Tencent XG push SDK (XGPushTextMessage); own code written from the app's callers.
package com.tencent.android.tpush;

/**
 * A pushed message's title, content and custom content (JSON text).
 */
public class XGPushTextMessage {

	private final String title;
	private final String content;
	private final String customContent;

	XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [title=" + title + ", content=" + content + ", customContent="
				+ customContent + "]";
	}
}
