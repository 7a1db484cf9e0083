package oms.mmc.pay;

/**
 * 支付结果监听，各个支付渠道(支付宝、银联、微信、移动MM、Google)共用
 */
public interface OnPayLinstener {
	/**
	 * 初始化完毕
	 */
	public void onInitFinished();

	/**
	 * 支付成功
	 * 
	 * @param developerpayload 下单时带上的标识(订单号)
	 */
	public void onPaySuccessed(String developerpayload);

	/**
	 * 支付失败
	 * 
	 * @param developerpayload 下单时带上的标识(订单号)
	 * @param code 错误码或错误信息
	 */
	public void onPayFailture(String developerpayload, String code);

	/**
	 * 支付取消
	 * 
	 * @param developerpayload 下单时带上的标识(订单号)
	 */
	public void onPayCancel(String developerpayload);
}
