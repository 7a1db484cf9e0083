// Stand-in for the servers the code only GETs files from (port 80, via LocalWebHost):
// plugin.example (model/NewLingjiADLogic: /suanming/plugin/gmlingji/update.txt, the promo dialog's
// data, then the image it names) and urls.example (tools/MarketUrlManager: /sync/version.json,
// then the link data it names). A run or test registers a host, puts files in by path, and can
// count how often a path was fetched.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileHost {

	/** "host/path" -> bytes served, and how often each was asked for */
	private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, Integer> sHits = new ConcurrentHashMap<String, Integer>();

	private FileHost() {
	}

	/** Starts serving host's files on 127.0.0.1:80 (404 for paths nobody put). */
	public static void register(final String host) throws IOException {
		LocalWebHost.register(host, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String key = host + exchange.getRequestURI().getPath();
				sHits.merge(key, 1, Integer::sum);
				byte[] data = sFiles.get(key);
				if (data == null) {
					LocalWebHost.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					LocalWebHost.sendFile(exchange, "application/octet-stream", data);
				}
			}
		});
	}

	public static void put(String host, String path, byte[] data) {
		sFiles.put(host + path, data);
	}

	public static void put(String host, String path, String text) {
		put(host, path, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** how many requests for path host has had */
	public static int hits(String host, String path) {
		Integer n = sHits.get(host + path);
		return n == null ? 0 : n;
	}

	/** Stops serving host and forgets its files and counts. */
	public static void stop(String host) {
		LocalWebHost.unregister(host);
		String prefix = host + "/";
		sFiles.keySet().removeIf(k -> k.startsWith(prefix));
		sHits.keySet().removeIf(k -> k.startsWith(prefix));
	}
}
