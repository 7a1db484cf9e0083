/*
 * Fetches an XML app list over HTTP and turns each app element into an AppInfo with a pull parser.
 * parseXmlFromNet handles the connection, status check and cleanup. parseXml walks the events: it
 * creates the list at apps and a new AppInfo at each app, fills the entry from known child tags,
 * and adds it at the app's end tag. A document without apps, or with a non-numeric version code,
 * fails with XmlPullParserException.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析器械库服务端返回的应用列表：
 * &lt;apps&gt;&lt;app&gt;&lt;id/&gt;&lt;packagename/&gt;&lt;versioncode/&gt;&lt;name/&gt;&lt;icon/&gt;&lt;introduction1/&gt;&lt;/app&gt;...&lt;/apps&gt;
 */
public class ParserXmlUtil {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 从网络读取并解析应用列表
	 * @param url 列表地址
	 * @return 应用列表，没有应用时为空列表
	 * @throws IOException 网络错误或服务端没有正常应答
	 * @throws XmlPullParserException 应答不是应用列表
	 */
	public static List<AppInfo> parseXmlFromNet(String url) throws IOException, XmlPullParserException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		InputStream is = null;
		try {
			// Any status other than 200 is an error, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			is = conn.getInputStream();
			// Parses straight from the network stream, so a slow body counts against the read
			// timeout.
			return parseXml(is);
		} finally {
			if (is != null) {
				is.close();
			}
			// The stream is closed and the connection released both on success and on any
			// exception.
			conn.disconnect();
		}
	}

	private static List<AppInfo> parseXml(InputStream is) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		// Stays null until an apps start tag is seen. Its absence is reported after the loop.
		List<AppInfo> list = null;
		AppInfo info = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("apps".equals(tag)) {
					// A second apps element starts a fresh list and drops the apps collected so
					// far.
					list = new ArrayList<AppInfo>();
				} else if ("app".equals(tag)) {
					info = new AppInfo();
				} else if (info != null) {
					// nextText leaves the parser on this element's end tag, so the following
					// next() continues after it. An element holding child elements makes nextText
					// throw, which fails the whole parse.
					String text = parser.nextText().trim();
					if ("id".equals(tag)) {
						info.id = text;
					} else if ("packagename".equals(tag)) {
						info.packageName = text;
					} else if ("versioncode".equals(tag)) {
						try {
							// For example, <versioncode> 12 </versioncode> trims to "12" and
							// parses as 12, while "1.2" or an empty element aborts the entire
							// list.
							info.versionCode = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							throw new XmlPullParserException("versioncode: " + text);
						}
					} else if ("name".equals(tag)) {
						info.pluginName = text;
					} else if ("icon".equals(tag)) {
						info.iconUrl = text;
					} else if ("introduction1".equals(tag)) {
						info.introduction1 = text;
					}
				}
			} else if (event == XmlPullParser.END_TAG && "app".equals(parser.getName())) {
				// An app found before any apps element is dropped rather than added.
				if (list != null && info != null) {
					list.add(info);
				}
				// Reset so tags between apps are not written into the entry just added.
				info = null;
			}
			event = parser.next();
		}
		if (list == null) {
			throw new XmlPullParserException("没有<apps>列表");
		}
		return list;
	}
}
