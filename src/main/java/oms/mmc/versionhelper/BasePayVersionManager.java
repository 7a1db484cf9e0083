/*
 * Base for a pay manager bound to an Activity. Subclasses handle activity results and destruction,
 * and report outcomes through onPaySuccess, onPayFailture and onPayCancel, which forward to the
 * VersionPayListener given to setVersionPayListener.
 */
package oms.mmc.versionhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BasePayVersionManager extends BaseVersionManager{
	
	@Override
	protected void setConext(Context nContext) {
		if (!(nContext instanceof Activity)) {
			throw new IllegalArgumentException("context must from activity");
		}
		super.setConext(nContext);
	}
	
	public Activity getActivity() {
		return (Activity) mContext;
	}
	
	public abstract void onActivityResult(int nRequestCode, int nResultCode, Intent nData);
	
	public abstract void onDestroy();
	
	protected VersionPayListener mVersionPayListener;
	
	public void onCreate(Bundle nSavedInstanceState) {}
	
	public void setVersionPayListener(VersionPayListener nVersionPayListener) {
		mVersionPayListener = nVersionPayListener;
	}

	protected void onPaySuccess(String nServerId) {
		// A report is dropped silently while no listener is set, so setVersionPayListener must be
		// called before a payment can finish.
		if (mVersionPayListener != null) {
			mVersionPayListener.onPaySuccess(nServerId);
		}
	}
	
	protected void onPayFailture() {
		if (mVersionPayListener != null) {
			mVersionPayListener.onPayFailture();
		}
	}
	
	protected void onPayCancel() {
		if (mVersionPayListener != null) {
			mVersionPayListener.onPayCancel();
		}
	}
}
