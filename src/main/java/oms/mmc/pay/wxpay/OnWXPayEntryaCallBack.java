package oms.mmc.pay.wxpay;

import oms.mmc.pay.OnPayLinstener;

/**
 * 微信支付结果页({@link BaseWXPayEntryActivity})把支付结果回调给发起支付的一方
 */
public interface OnWXPayEntryaCallBack extends OnPayLinstener {
}
