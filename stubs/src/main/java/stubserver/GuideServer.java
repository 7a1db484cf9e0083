// Stand-in for the guide-page server the library's viewpaper/http/NetWorkController posts to
// (http://wap.guide.example/api/System_GetSlideList, port 80, via LocalWebHost). A test sets the
// guide an app key gets and the images the guide names, then reads back what was asked.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GuideServer {

	public static final String HOST = "wap.guide.example";
	public static final String API_PATH = "/api/System_GetSlideList";

	/** app key -> guide list, a JSON array text as GuideModel.newIntance(content, 1) reads it */
	private final Map<String, String> mGuides = new ConcurrentHashMap<String, String>();
	/** path -> bytes, e.g. the imgurl of a guide */
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	private volatile Map<String, String> mLastParams;

	private GuideServer() throws IOException {
		LocalWebHost.register(HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (API_PATH.equals(exchange.getRequestURI().getPath())) {
					answerGuide(exchange);
				} else {
					byte[] data = mFiles.get(exchange.getRequestURI().getPath());
					if (data == null) {
						LocalWebHost.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
					} else {
						LocalWebHost.send(exchange, 200, "application/octet-stream", data);
					}
				}
			}
		});
	}

	/**
	 * @param port the port the code's URL names: 80 (LocalWebHost.PORT), the only one served
	 */
	public static GuideServer start(int port) throws IOException {
		if (port != LocalWebHost.PORT) {
			throw new IllegalArgumentException("the guide URL names port " + LocalWebHost.PORT);
		}
		return new GuideServer();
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

	public void stop() {
		LocalWebHost.unregister(HOST);
	}

	private void answerGuide(HttpExchange exchange) throws IOException {
		Map<String, String> params = LocalWebHost.parseParams(new String(LocalWebHost.readBody(exchange), "UTF-8"), true);
		mLastParams = params;
		String guides = params.get("appkey") == null ? null : mGuides.get(params.get("appkey"));
		String body;
		if (guides != null) {
			body = "{\"status\":1,\"content\":" + org.json.JSONObject.quote(guides) + "}";
		} else {
			body = "{\"status\":0,\"content\":\"no guide for this appkey\"}";
		}
		LocalWebHost.send(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
	}
}
