/*
 * Base for the main-screen manager, bound to an Activity. onCreate runs the app's startup calls
 * (MMCUtil, CertificateVerify, RemindReceiver), lets the subclass's BaseLingJiReturn start, then
 * starts SaveOrderService. Back-key presses are passed to that same object, which getLingJiReturn
 * is asked for anew each time.
 */
package oms.mmc.versionhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import oms.mmc.encryption.CertificateVerify;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.push.RemindReceiver;
import oms.mmc.tools.BaseLingJiReturn;
import oms.mmc.util.MMCUtil;
import oms.mmc.util.PackageUtil;

/**
 * 
 * 需要涉及到 返回键
 *
 */
public abstract class BaseMainUIVersionManager extends BaseUIVersionManager{
	

	@Override
	protected void setConext(Context nContext) {
		// A non-Activity context is rejected before it is stored, so the cast in getActivity
		// cannot fail later.
		if (!(nContext instanceof Activity)) {
			throw new IllegalArgumentException("context must from activity");
		}
		super.setConext(nContext);
	}
	
	public Activity getActivity() {
		return (Activity) mContext;
	}
	
	public void onCreate(Bundle nSavedInstanceState) {
		MMCUtil.setupAppFirstStart(mContext);
		CertificateVerify.asyncVerify(mContext);
		RemindReceiver.remind(mContext, new Intent());	// 提醒
		BaseLingJiReturn mBaseLingJiReturn = getLingJiReturn();
		if (mBaseLingJiReturn != null) {
			mBaseLingJiReturn.onCreate();
		}
		SaveOrderService.start(getContext());	// 开启补单
	}
	
	abstract public BaseLingJiReturn getLingJiReturn();
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, and only when a BaseLingJiReturn exists; false tells the
		// caller the key was not handled here.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			BaseLingJiReturn mLingJiReturn = getLingJiReturn();
			if (mLingJiReturn != null) {
				mLingJiReturn.onBackWork(PackageUtil.getApplicationIcon(mContext));	// 返回
				return true;
			}
		}
		return false;
	}
}
