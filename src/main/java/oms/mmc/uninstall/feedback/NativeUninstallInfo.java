package oms.mmc.uninstall.feedback;

/**
 * 卸载反馈：由本地库 uninstall（MyApplication 加载）监听应用目录，应用被卸载后打开反馈地址
 */
public class NativeUninstallInfo {
	/**
	 * @param dir 应用的数据目录
	 * @param url 卸载后打开的反馈地址
	 */
	public native void init(String dir, String url);
}
