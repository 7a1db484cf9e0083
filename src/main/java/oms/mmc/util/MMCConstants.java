/*
 * Holds the shared constants of the app: package names of other apps, key names for configuration
 * values, web addresses, Intent extra keys and external-storage working paths. Everything declared
 * directly in the interface is implicitly public, static and final. Most values are compile-time
 * literals. The storage paths instead are computed once, when the interface is first initialized.
 */
package oms.mmc.util;

import android.os.Environment;

import java.io.File;

/**
 * 
 * 应用常量
 * 
 */
public interface MMCConstants {

	/**
	 * Android package names of other applications, kept as plain strings for comparison or lookup
	 * by package.
	 */
	String BROWSER_PACKAGE = "com.android.browser";
	String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	String FACEBOOK_PACKAGE = "com.facebook.katana";
	String WECHAT_PACKAGE = "com.tencent.mm";
	String GOOGLE_PLAY_PACKAGE = "com.android.vending";

	/**
	 * Key names only; the matching values are stored outside this interface.
	 */
	String APP_PROPERTIES_UMENG_APPKEY = "UMENG_APPKEY";
	String APP_PROPERTIES_UMENG_CHANNEL = "UMENG_CHANNEL";
	String APP_PROPERTIES_XG_ACCESS_ID = "XG_V2_ACCESS_ID";
	String APP_PROPERTIES_XG_ACCESS_KEY = "XG_V2_ACCESS_KEY";
	String APP_PROPERTIES_APP_TAGS = "APP_TAGS";

	/**
	 * 官方服务号
	 */
	String LINGJI_WECHAT_URL = "http://weixin.qq.com/r/EXAMPLE_WECHAT_CODE";

	/**
	 * 官方商城
	 */
	String MARKET_URL = "http://m.fortune-site.example/Shop";

	/**
	 * 定义最新信息URL
	 */
	String NEW_LINGJI_INFO_URL = "http://plugin.update-site.example/suanming/plugin/gmlingji/update.txt";

	/**
	 * Extra 常量
	 */
	public final class Extra {

		/**
		 * Keys for Intent extras; DATA1 to DATA9 give numbered slots for passing several values
		 * alongside DATA.
		 */
		public static final String URI = "ext_uri";
		public static final String TAG = "ext_tag";
		public static final String FLAG = "ext_flag";
		public static final String DATA = "ext_data";
		public static final String DATA1 = "ext_data_1";
		public static final String DATA2 = "ext_data_2";
		public static final String DATA3 = "ext_data_3";
		public static final String DATA4 = "ext_data_4";
		public static final String DATA5 = "ext_data_5";
		public static final String DATA6 = "ext_data_6";
		public static final String DATA7 = "ext_data_7";
		public static final String DATA8 = "ext_data_8";
		public static final String DATA9 = "ext_data_9";

		public static final String APPSOURCE = "appsource";
	}

	/**
	 * Key name for the ad type plus the three values it can be compared against.
	 */
	String MANIFEST_AD_TYPE = "AD_TYPE";
	String AD_TYPE_ADMOB = "ADMOB";
	String AD_TYPE_ADMOBV2 = "ADMOBV2";
	String AD_TYPE_ADSMOGO = "ADSMOGO";

	/**
	 * Key name under which an application ID is looked up, not the ID itself.
	 */
	String MMC_APPID = "MMC_APPID";

	/**
	 * 反馈网址
	 */
	String FEED_BACK_URL = "http://m.fortune-site.example/Index/message";

	/**
	 * 打开facebook 页面
	 */
	String LINGJI_FACEBOOK_URL = "https://www.facebook.com/examplepage";
	/**
	 * 打开facebook app 页面
	 */
	String LINGJI_FACEBOOK_URL_UID = "fb://profile/000000000000000";

	/**
	 * Two distinct addresses share the "qing suan" name; the suffix 2 keeps them apart.
	 */
	String QING_SUAN_URL = "http://m.fortune-site.example/Bazi/zonghe";

	String MIAO_XUN_URL = "http://m.fortune-site.example/";

	String QING_SUAN_URL2 = "http://m.fortune-site.example/Qinsuan/index2";

	// 情感分析URL
	String URL_WAP_QINGAN = "http://m.fortune-site.example/ljms/Html/Emotions/index.html";
	// 塔罗牌URL
	String URL_WAP_TALUO = "http://m.fortune-site.example/Index/indexList";
	// 星座URL
	String URL_WAP_XING_ZUO = "http://m.fortune-site.example/Xz/index/mot/xz/id/1";
	// 占卜URL
	String URL_WAP_ZANBU = "http://m.fortune-site.example/Tools/index/mot/zb/id/4";

	// 广播
	String BROADCASE_DATABASE_CREATE = "oms.mmc.broadcase.DATABASE_CREATE";

	/**
	 * 工作目录
	 */
	String WORK_SHARE_DIR_NAME = "share";
	/**
	 * The leading dot makes this a hidden directory on Unix-style file systems.
	 */
	String WORK_LOG_DIR_NAME = ".log";
	String WORK_BASE_DIR_NAME = "Immortal";

	/**
	 * Evaluated once at interface initialization from Environment.getExternalStorageDirectory(),
	 * so a later change in storage location is not reflected.
	 */
	String DEFAULT_SDCARD_WORK_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + WORK_BASE_DIR_NAME;
	/**
	 * Share and log directories sit directly under the work directory.
	 */
	String DEFAULT_SDCARD_SHARE_DIR = DEFAULT_SDCARD_WORK_DIR + File.separator
			+ WORK_SHARE_DIR_NAME;
	String DEFAULT_SDCARD_LOG_DIR = DEFAULT_SDCARD_WORK_DIR + File.separator
			+ WORK_LOG_DIR_NAME;

	/**
	 * Intent extra keys whose values are read by name, so the spelling of each string must match
	 * on both sides.
	 */
	String INTETN_IS_SHOW_AD = "isshowad";
	String INTENT_TOP_LAYOUT = "topbarview_layout";
	String INTENT_TITLE = "title";

}
