/*
 * A CNLingJiReturn for an activity, whose onConfig hook adds no configuration.
 */
package oms.mmc.qifumingdeng.application;

import android.app.Activity;

import oms.mmc.tools.CNLingJiReturn;

public class MyCnReturn extends CNLingJiReturn {

	public MyCnReturn(Activity activity) {
		super(activity);
	}

	@Override
	protected void onConfig() {
	}
}
