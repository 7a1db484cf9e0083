// Stand-in for the guide-page server the library's viewpaper/http/NetWorkController posts to
// (http://wap.guide.example/api/System_GetSlideList). It listens on 127.0.0.1; the code's host name
// reaches it through the hosts file (stubs/hosts). A test sets the guide an app key gets and the
// images the guide names, then reads back what was asked.
package example.guide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GuideServer {

	public static final String HOST = "wap.guide.example";
	public static final String API_PATH = "/api/System_GetSlideList";

	private final HttpServer mServer;
	/** app key -> guide list, a JSON array text as GuideModel.newIntance(content, 1) reads it */
	private final Map<String, String> mGuides = new ConcurrentHashMap<String, String>();
	/** path -> bytes, e.g. the imgurl of a guide */
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private volatile Map<String, String> mLastParams;
	private volatile int mRequestCount;

	private GuideServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (API_PATH.equals(exchange.getRequestURI().getPath())) {
						answerGuide(exchange);
					} else {
						answerFile(exchange);
					}
				} finally {
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	/**
	 * @param port the port the code's URL names: 80
	 */
	public static GuideServer start(int port) throws IOException {
		return new GuideServer(port);
	}

	/**
	 * @param guidesJsonArray e.g. [{"appname":"..","imgurl":"http://wap.guide.example/a.png","appurl":"..","isenable":1}]
	 */
	public void setGuide(String appKey, String guidesJsonArray) {
		mGuides.put(appKey, guidesJsonArray);
	}

	public void setFile(String path, byte[] data) {
		mFiles.put(path, data);
	}

	/** the form fields of the last guide request (appkey, apptype), or null */
	public Map<String, String> getLastParams() {
		return mLastParams;
	}

	public int getRequestCount() {
		return mRequestCount;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answerGuide(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			params.putAll(parseForm(query));
		}
		mLastParams = params;
		mRequestCount++;
		String guides = params.get("appkey") == null ? null : mGuides.get(params.get("appkey"));
		String body;
		if (guides != null) {
			body = "{\"status\":1,\"content\":" + quote(guides) + "}";
		} else {
			body = "{\"status\":0,\"content\":\"no guide for this appkey\"}";
		}
		send(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
	}

	private void answerFile(HttpExchange exchange) throws IOException {
		byte[] data = mFiles.get(exchange.getRequestURI().getPath());
		if (data == null) {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(exchange, 200, "application/octet-stream", data);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, data.length);
		OutputStream os = exchange.getResponseBody();
		os.write(data);
		os.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
