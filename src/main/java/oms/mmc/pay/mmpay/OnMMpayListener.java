/*
 * Callback contract for MMpay that mirrors the SDK purchase events, with raw codes and result
 * maps, on top of the payment callbacks inherited from OnPayLinstener.
 */
package oms.mmc.pay.mmpay;

import java.util.HashMap;

import oms.mmc.pay.OnPayLinstener;

/**
 * MMpay支付监听
 */
public interface OnMMpayListener extends OnPayLinstener {

	void onBeforeDownload();

	void onAfterDownload();

	void onBeforeApply();

	void onAfterApply();

	void onBillingFinish(int code, HashMap arg1);

	void onQueryFinish(int code, HashMap arg1);

	void onUnsubscribeFinish(int code);

	void onInitFinish(int code);

}
