package oms.mmc.pay;

import oms.mmc.pay.gmpay.OnGmpayListener;
import oms.mmc.pay.mmpay.OnMMpayListener;

/**
 * MMCPayController的总监听：同时接收移动MM支付和Google支付的回调
 */
public interface OnMMCPayListener extends OnMMpayListener, OnGmpayListener {
}
