/*
 * Builds request parameters for several fortune services. Four builders append an app name to the
 * caller's StringBuffer URL and return AjaxParams with the appkey and fields specific to the
 * service. getShangShengParams instead sends the app name as a parameter and takes no URL.
 */
package oms.mmc.viewpaper.http;

import oms.mmc.http.AjaxParams;

/**
 * 网络参数
 * 
 */
public class UrlParamsManager {
	/** 字符编码为 UTF-8 */
	static final String URL_ENCODE_CHARSET = "UTF-8"; 		// 字符编码
	public static final String VALUE_FANTI = "1";			// 繁体字
	public static final String VALUE_JIANTI = "0"; 			// 简体字

	/** 下面是几个通用key参数 */
	public static final String PARAMS_KEY_ASTRO = "astro";
	public static final String PARAMS_KEY_APPID = "appId"; 					// 星座appid
	public static final String PARAMS_KEY_STAR = "star"; 					// 星座 -> 明星
	public static final String PARAMS_KEY_WMDATE = "wmdate";
	public static final String PARAMS_KEY_APPNAME = "appName";
	public static final String PARAMS_KEY_UI = "ui"; 		 // UI
	public static final String PARAMS_KEY_HOUR = "hour"; 	 // hour
	public static final String PARAMS_KEY_MDAY = "mday";     // mday
	public static final String PARAMS_KEY_IMSI = "imsi";     // imsi
	public static final String PARAMS_KEY_CHANNEL = "channel";  // channel
	public static final String PARAMS_KEY_XZMC = "xzmc"; 	 // 星座 -> 名称
	public static final String PARAMS_KEY_XZYF = "xzyf"; 	 // 月份
	public static final String PARAMS_KEY_FANTI = "fanti"; 	 // 繁体
	public static final String PARAMS_KEY_APP_KEY = "appkey";// appkey
	
	/** 下面是几个 APP_NAME */
	public static final String APPNAME_ONEFOUR = "Xingzuo_constellation"; // 一四计划
	public static final String APPNAME_WEEKFORTUNE = "Xingzuo_weekfortune";
	public static final String APPNAME_DAYFORTUNE = "Xingzuo_dayfortune";
	public static final String APPNAME_DAYLEAD = "Xingzuo_dayLead";
	public static final String APPNAME_SHANGSHENG = "Targot_shangsheng";

	/**
	 * Changes url in place by appending the app name to whatever it already holds: a buffer
	 * holding "base/" ends as "base/Xingzuo_dayLead". Only astro and appkey are sent.
	 */
	public static AjaxParams getDayLeadParams(
			StringBuffer url, String fanti, String nAppKey, String nAstro) {
		url.append(UrlParamsManager.APPNAME_DAYLEAD);
		AjaxParams params = new AjaxParams();
		params.put(PARAMS_KEY_ASTRO, nAstro);
		params.put(PARAMS_KEY_APP_KEY, nAppKey);
		return params;
	}
	
	/**
	 * Appends APPNAME_DAYFORTUNE to url and sends star, appkey and fanti.
	 */
	public static AjaxParams getDayFortuneParams(
			StringBuffer url, String fanti, String nAppKey, String nStar) {
		AjaxParams params = new AjaxParams();
		url.append(UrlParamsManager.APPNAME_DAYFORTUNE);
		params.put(PARAMS_KEY_STAR, nStar);
		params.put(PARAMS_KEY_APP_KEY, nAppKey);
		params.put(PARAMS_KEY_FANTI, fanti);
		return params;
	}

	/**
	 * @param nXzName 星座 -> 名称
	 * @param nXzMoth 星座 -> 月份
	 */
	public static AjaxParams getMonthFortune(StringBuffer url, String fanti, String nAppKey, String nXzName, String nXzMoth) {
		AjaxParams params = new AjaxParams();
		url.append(UrlParamsManager.APPNAME_ONEFOUR);
		params.put(PARAMS_KEY_APP_KEY, nAppKey);
		params.put(PARAMS_KEY_XZMC, nXzName);
		params.put(PARAMS_KEY_XZYF, nXzMoth);
		params.put(PARAMS_KEY_FANTI, fanti);
		return params;
	}
	
	/**
	 * Appends APPNAME_WEEKFORTUNE and sends appkey, fanti, star, and nDate as wmdate; each call
	 * appends again, so passing one buffer twice stacks two names.
	 */
	public static AjaxParams getWeekFortuneParams(StringBuffer url, String fanti, String nAppKey, String nStar, String nDate) {
		AjaxParams params = new AjaxParams();
		url.append(UrlParamsManager.APPNAME_WEEKFORTUNE);
		params.put(PARAMS_KEY_APP_KEY, nAppKey);
		params.put(PARAMS_KEY_FANTI, fanti);
		params.put(PARAMS_KEY_STAR, nStar);
		params.put(PARAMS_KEY_WMDATE, nDate);
		return params;
	}

	/**
	 * Takes no URL buffer: the app name goes as appName, nHuang as channel, nHour as mday and
	 * nTime as hour.
	 */
	public static AjaxParams getShangShengParams(String nHuang, String nHour,
			String nTime) {
		AjaxParams params = new AjaxParams();
		params.put(PARAMS_KEY_APPNAME, UrlParamsManager.APPNAME_SHANGSHENG);
		params.put(PARAMS_KEY_CHANNEL, nHuang);
		params.put(PARAMS_KEY_MDAY, nHour);
		params.put(PARAMS_KEY_HOUR, nTime);
		return params;
	}

}
