package oms.mmc.viewpaper.http;

/**
 * 数据回调
 *
 * @param <T>
 */
public interface OnDataCallBack<T> {
	/**
	 * Receives the parsed result; for guide requests it is never null.
	 */
	public void onCallBack(T t);
}
