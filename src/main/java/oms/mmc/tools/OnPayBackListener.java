package oms.mmc.tools;

/**
 * 恢复购买等同步结束的回调
 */
public interface OnPayBackListener {

	/** @param backed 是否成功 */
	void onPayBack(boolean backed);
}
