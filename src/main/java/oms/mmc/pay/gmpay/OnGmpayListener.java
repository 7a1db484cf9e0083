package oms.mmc.pay.gmpay;

import oms.mmc.pay.OnPayLinstener;

/**
 * Google play支付返回接口
 * 
 */
public interface OnGmpayListener extends OnPayLinstener {
	/**
	 * 初始化完毕...
	 * 
	 * <pre>
	 * 注意：检查完Google内是否有未完成的订单后，调用该方法
	 * </pre>
	 */
	public void onGMInitFinish();

	/**
	 * 支付和消耗完成
	 * 
	 * @param orderId
	 *            developerPayload
	 * @param responseCode
	 *            返回码
	 * @param content
	 *            支付返回原始内容
	 * @param signature
	 *            签名
	 */
	public void onPaySuccessed(String orderId, int responseCode, String content, String signature);
}
