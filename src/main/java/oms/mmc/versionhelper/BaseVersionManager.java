/*
 * Holds the Context a manager works with, set by MMCVersionHelper after creation.
 */
package oms.mmc.versionhelper;

import android.content.Context;

public class BaseVersionManager {

	Context mContext;
	
	protected void setConext(Context nContext) {
		mContext = nContext;
	}
	
	public Context getContext() {
		return mContext;
	}
}
