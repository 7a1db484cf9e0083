/*
 * Pairs a fixed AppInfo reference with a state and an update flag that BaoKuInfoController
 * rewrites as installs and downloads change. It starts as not installed, with no update.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

/**
 * 列表中一个应用及其在本机的状态。
 */
public class BaoKuItemInfo {

	/** 未安装 */
	public static final int STATE_NONE = 0;
	/** 下载中 */
	public static final int STATE_DOWNLOADING = 1;
	/** 下载完成，安装中 */
	public static final int STATE_INSTALLING = 2;
	/** 已安装 */
	public static final int STATE_INSTALLED = 3;

	private final AppInfo mAppInfo;
	private int mState = STATE_NONE;
	private boolean mCanUpdate = false;

	public BaoKuItemInfo(AppInfo appInfo) {
		mAppInfo = appInfo;
	}

	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	/** 0:未安装 1:下载中 2:安装中 3:已安装 */
	public int getState() {
		return mState;
	}

	public void setState(int state) {
		// Any int is stored without a check. Values outside 0 to 3 show the download label and do
		// nothing when tapped.
		mState = state;
	}

	/** 已安装的版本低于服务端的版本 */
	public boolean isCanUpdate() {
		return mCanUpdate;
	}

	public void setCanUpdate(boolean canUpdate) {
		mCanUpdate = canUpdate;
	}
}
