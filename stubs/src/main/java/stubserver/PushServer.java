// Stand-in for the push server that oms.mmc.push.data.HttpPostData posts to
// (http://push.example/api/androidPush.php, port 80, via LocalWebHost). It checks each post's
// signature (secretKey = lower-case MD5 of the action + the app's salt, data = Base64 of a JSON
// object), records the registrations (AndroidNotice_addPush) and click reports
// (AndroidNotice_tjClick), and answers AndroidNotice_getNotice with the newest notice a run or
// test has put in for the plugin, as {"status":1,"content":"<notice JSON>"}; {"status":0} when
// there is none. It also serves files a test puts in (for the download adapter), with Range.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushServer {

	public static final String HOST = "push.example";
	public static final String PATH = "/api/androidPush.php";
	/** The salt HttpPostData signs with. */
	static final String SALT = "YOUR_PUSH_SALT";

	/** A notice for a plugin id (null: for every plugin) and its content JSON. */
	private static final class Notice {
		final String pluginId;
		final String content;

		Notice(String pluginId, String content) {
			this.pluginId = pluginId;
			this.content = content;
		}
	}

	private static final List<Notice> sNotices = new ArrayList<Notice>();
	private static final List<Map<String, String>> sRegistrations = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> sClicks = new ArrayList<Map<String, String>>();
	private static final Map<String, byte[]> sFiles = new HashMap<String, byte[]>();

	private PushServer() {
	}

	public static void start() throws IOException {
		LocalWebHost.register(HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				PushServer.handle(exchange);
			}
		});
	}

	public static void stop() {
		LocalWebHost.unregister(HOST);
	}

	/** Forgets notices, files, registrations and clicks. */
	public static synchronized void clear() {
		sNotices.clear();
		sRegistrations.clear();
		sClicks.clear();
		sFiles.clear();
	}

	/**
	 * Puts in a notice with the fields RemindAdapter reads, answered to getNotice for pluginId (null:
	 * any plugin); action is "1".."5", sendTimeSeconds 0 means "no send time".
	 */
	public static synchronized void putNotice(String pluginId, int id, String title, String alert, String action,
			String actionContent, long sendTimeSeconds) {
		try {
			JSONObject json = new JSONObject().put("id", id).put("title", title).put("alert", alert)
					.put("action", action).put("actioncontent", actionContent).put("sendtime", sendTimeSeconds);
			sNotices.add(new Notice(pluginId, json.toString()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Serves data at http://push.example + path (path starting with '/'). */
	public static synchronized void putFile(String path, byte[] data) {
		sFiles.put(path, data);
	}

	/** The registrations received, each with the fields of its data (pluginId, mobileid). */
	public static synchronized List<Map<String, String>> getRegistrations() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sRegistrations));
	}

	/** The click reports received (id, pluginId, mobileid). */
	public static synchronized List<Map<String, String>> getClicks() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sClicks));
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod())) {
			byte[] file;
			synchronized (PushServer.class) {
				file = sFiles.get(path);
			}
			if (file == null) {
				LocalWebHost.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				LocalWebHost.sendFile(exchange, "application/vnd.android.package-archive", file);
			}
			return;
		}
		if (!PATH.equals(path) || !"POST".equals(exchange.getRequestMethod())) {
			LocalWebHost.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> form = LocalWebHost.parseParams(new String(LocalWebHost.readBody(exchange), StandardCharsets.UTF_8), true);
		String answer = answer(form.get("action"), form.get("secretKey"), form.get("data"));
		LocalWebHost.send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static String answer(String action, String secretKey, String data) {
		if (action == null || secretKey == null || !secretKey.equals(md5(action + SALT))) {
			return status(0);
		}
		Map<String, String> fields = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(new String(Base64.getMimeDecoder().decode(data == null ? "" : data), StandardCharsets.UTF_8));
			for (java.util.Iterator<String> it = json.keys(); it.hasNext();) {
				String key = it.next();
				fields.put(key, json.optString(key, null));
			}
		} catch (JSONException e) {
			return status(0);
		} catch (IllegalArgumentException e) {
			return status(0);
		}
		synchronized (PushServer.class) {
			if ("AndroidNotice_addPush".equals(action)) {
				sRegistrations.add(fields);
				return status(1);
			} else if ("AndroidNotice_tjClick".equals(action)) {
				sClicks.add(fields);
				return status(1);
			} else if ("AndroidNotice_getNotice".equals(action)) {
				String pluginId = fields.get("pluginId");
				for (int i = sNotices.size() - 1; i >= 0; i--) {
					Notice n = sNotices.get(i);
					if (n.pluginId == null || n.pluginId.equals(pluginId)) {
						try {
							return new JSONObject().put("status", 1).put("content", n.content).toString();
						} catch (JSONException e) {
							return status(0);
						}
					}
				}
			}
		}
		return status(0);
	}

	private static String status(int status) {
		return "{\"status\":" + status + "}";
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
