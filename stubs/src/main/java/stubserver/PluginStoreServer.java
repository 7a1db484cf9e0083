// Stand-in for the apps server (api.plugin-store.example, port 80, via LocalWebHost) that
// oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuData asks for the recommended apps. It answers
//   /wallpaper/newwap/data.php?softid=zhPluginList&channel=..&data=Base64("type#page")
// with a page of the apps a run or test has put in, as the XML ParserXmlUtil reads
// (<apps><app><id/><packagename/><versioncode/><name/><icon/><introduction1/></app>..</apps>;
// type 1 (the only one the code asks for): newest first; a page past the end is an empty <apps/>),
//   /wallpaper/newwap/data.php?softid=zhPluginDownload&channel=..&data=Base64(id)
// with a redirect to the app's file, and serves the files (/files/<id>.apk, with Range) and the
// icons (/icons/<id>.png) the entries name.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class PluginStoreServer {

	public static final String HOST = "api.plugin-store.example";
	public static final String DATA_PATH = "/wallpaper/newwap/data.php";
	/** Apps in one list page. */
	public static final int PAGE_SIZE = 10;

	private static final class App {
		final String id;
		final String packageName;
		final int versionCode;
		final String name;
		final String introduction;
		final byte[] icon;
		final byte[] apk;
		int downloads;

		App(String id, String packageName, int versionCode, String name, String introduction, byte[] icon, byte[] apk) {
			this.id = id;
			this.packageName = packageName;
			this.versionCode = versionCode;
			this.name = name;
			this.introduction = introduction;
			this.icon = icon;
			this.apk = apk;
		}
	}

	/** oldest first */
	private static final List<App> sApps = new ArrayList<App>();

	private PluginStoreServer() {
	}

	public static void start() throws IOException {
		LocalWebHost.register(HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				PluginStoreServer.handle(exchange);
			}
		});
	}

	public static void stop() {
		LocalWebHost.unregister(HOST);
	}

	public static synchronized void clear() {
		sApps.clear();
	}

	/**
	 * Puts in an app entry (a later one with the same id replaces it).
	 * @param icon PNG bytes served as its icon, or null for no icon
	 * @param apk the file its download answers with, or null for none (404)
	 */
	public static synchronized void putApp(String id, String packageName, int versionCode, String name,
			String introduction, byte[] icon, byte[] apk) {
		for (int i = 0; i < sApps.size(); i++) {
			if (sApps.get(i).id.equals(id)) {
				sApps.remove(i);
				break;
			}
		}
		sApps.add(new App(id, packageName, versionCode, name, introduction, icon, apk));
	}

	/** How often the app's file was asked for. */
	public static synchronized int getDownloadCount(String id) {
		App app = find(id);
		return app == null ? 0 : app.downloads;
	}

	private static App find(String id) {
		for (App app : sApps) {
			if (app.id.equals(id)) {
				return app;
			}
		}
		return null;
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (DATA_PATH.equals(path)) {
			Map<String, String> q = LocalWebHost.parseParams(exchange.getRequestURI().getRawQuery(), false);
			String data;
			try {
				data = new String(Base64.getMimeDecoder().decode(q.get("data") == null ? "" : q.get("data")), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				notFound(exchange);
				return;
			}
			if ("zhPluginList".equals(q.get("softid"))) {
				LocalWebHost.send(exchange, 200, "text/xml; charset=UTF-8", listXml(data).getBytes(StandardCharsets.UTF_8));
				return;
			} else if ("zhPluginDownload".equals(q.get("softid"))) {
				App app;
				synchronized (PluginStoreServer.class) {
					app = find(data);
				}
				if (app != null && app.apk != null) {
					exchange.getResponseHeaders().set("Location", "http://" + HOST + "/files/" + app.id + ".apk");
					LocalWebHost.send(exchange, 302, "text/plain", new byte[0]);
					return;
				}
			}
		} else if (path.startsWith("/files/") && path.endsWith(".apk")) {
			App app;
			synchronized (PluginStoreServer.class) {
				app = find(path.substring("/files/".length(), path.length() - ".apk".length()));
				if (app != null && app.apk != null && exchange.getRequestHeaders().getFirst("Range") == null) {
					app.downloads++;
				}
			}
			if (app != null && app.apk != null) {
				LocalWebHost.sendFile(exchange, "application/vnd.android.package-archive", app.apk);
				return;
			}
		} else if (path.startsWith("/icons/") && path.endsWith(".png")) {
			App app;
			synchronized (PluginStoreServer.class) {
				app = find(path.substring("/icons/".length(), path.length() - ".png".length()));
			}
			if (app != null && app.icon != null) {
				LocalWebHost.send(exchange, 200, "image/png", app.icon);
				return;
			}
		}
		notFound(exchange);
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		LocalWebHost.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** The page for "type#page" (pages from 1). */
	private static synchronized String listXml(String request) {
		String type = request;
		int page = 1;
		int hash = request.indexOf('#');
		if (hash >= 0) {
			type = request.substring(0, hash);
			try {
				page = Integer.parseInt(request.substring(hash + 1).trim());
			} catch (NumberFormatException e) {
				page = 1;
			}
		}
		List<App> apps = new ArrayList<App>();
		if ("1".equals(type)) {
			for (int i = sApps.size() - 1; i >= 0; i--) {
				apps.add(sApps.get(i));
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < apps.size() && i < page * PAGE_SIZE; i++) {
			App app = apps.get(i);
			sb.append("<app>");
			element(sb, "id", app.id);
			element(sb, "packagename", app.packageName);
			element(sb, "versioncode", String.valueOf(app.versionCode));
			element(sb, "name", app.name);
			element(sb, "icon", app.icon == null ? "" : "http://" + HOST + "/icons/" + app.id + ".png");
			element(sb, "introduction1", app.introduction);
			sb.append("</app>\n");
		}
		return sb.append("</apps>\n").toString();
	}

	private static void element(StringBuilder sb, String tag, String text) {
		sb.append('<').append(tag).append('>');
		if (text != null) {
			sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(tag).append('>');
	}
}
