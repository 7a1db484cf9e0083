/*
 * Package-private fields let ParserXmlUtil fill them directly. Fields missing from the XML stay
 * null, and versionCode stays 0.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

/**
 * 器械库服务端列表里的一个应用(ParserXmlUtil从&lt;app&gt;元素读出)。
 */
public class AppInfo {

	String id;
	String packageName;
	int versionCode;
	String pluginName;
	String iconUrl;
	String introduction1;

	/** 服务端的应用ID，下载地址由它生成 */
	public String getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/** 应用名称 */
	public String getPluginName() {
		return pluginName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/** 一句话介绍 */
	public String getIntroduction1() {
		return introduction1;
	}
}
