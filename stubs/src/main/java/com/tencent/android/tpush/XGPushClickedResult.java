// Stand-in for the Tencent XG push SDK (XGPushClickedResult); own code written from the app's callers.
package com.tencent.android.tpush;

/**
 * A notification that was opened (action type 0) or cleared (1).
 */
public class XGPushClickedResult {

	private final String title;
	private final String content;
	private final String customContent;
	private final long actionType;

	public XGPushClickedResult(String title, String content, String customContent, long actionType) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.actionType = actionType;
	}

	public long getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [title=" + title + ", content=" + content + ", customContent=" + customContent
				+ ", actionType=" + actionType + "]";
	}
}
