// Stand-in for the Tencent XG push SDK (XGPushClickedResult); own code written from the app's callers.
package com.tencent.android.tpush;

/**
 * A pushed notification and what was done with it: opened (action type 0) or cleared (1).
 */
public class XGPushClickedResult extends XGPushTextMessage {

	private final long actionType;

	XGPushClickedResult(String title, String content, String customContent, long actionType) {
		super(title, content, customContent);
		this.actionType = actionType;
	}

	public long getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return super.toString() + " actionType=" + actionType;
	}
}
