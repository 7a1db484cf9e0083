/*
 * Checks FinalHttp end to end against a handler registered for the test host. The handler records
 * each request's method, URI and body. It answers 404 with a text body for paths under /missing,
 * and 200 with a small JSON body otherwise. Recorder tags each callback with the thread that ran
 * it, and await pumps the main looper until the finished callback arrives, so the asserts check
 * both the request and the callback order.
 */
package oms.mmc.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.LocalWebHost;

/**
 * The library's HTTP client: requests on a background thread, answers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalHttpTest {

	private static final String HOST = "m.portal.example";
	/**
	 * Written on the HTTP handler's thread and read by the test thread after await, hence
	 * volatile.
	 */
	private volatile String mRequest;

	/** Records the callbacks in order, each with the thread's looper check. */
	private static class Recorder extends AjaxCallBack<String> {
		final List<String> calls = new ArrayList<String>();

		private void add(String call) {
			// The prefix is main: only when the callback runs on the main looper's thread, so each
			// asserted string also checks which thread delivered it.
			calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "bg:") + call);
		}

		@Override
		public void onSuccess(String t) {
			add("success " + t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			add("failure " + errorNo + " " + strMsg);
		}

		@Override
		public void onFinished() {
			add("finished");
		}
	}

	@Before
	public void setUp() throws IOException {
		LocalWebHost.register(HOST, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				mRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ new String(LocalWebHost.readBody(exchange), "UTF-8");
				// Any path starting with /missing gets a 404, and its body is expected back as
				// strMsg in onFailure.
				boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
				LocalWebHost.send(exchange, missing ? 404 : 200, "text/plain; charset=utf-8",
						(missing ? "没有这一页" : "{\"status\":1}").getBytes("UTF-8"));
			}
		});
	}

	@After
	public void tearDown() {
		LocalWebHost.unregister(HOST);
	}

	private static void await(Recorder recorder) throws InterruptedException {
		// Runs at most 100 rounds of 50 ms, about five seconds, and stops early once finished has
		// run on the main thread. On a timeout it just returns, so the asserts report the failure.
		for (int i = 0; i < 100 && !recorder.calls.contains("main:finished"); i++) {
			Thread.sleep(50);
			// The answers are posted to the main looper, and Robolectric only runs that work when
			// it is idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postSendsFormAndAnswersOnMainThread() throws Exception {
		AjaxParams params = new AjaxParams();
		params.put("appkey", "祈福 明灯&1");
		// A null value is not sent: the expected body has no skipped key.
		params.put("skipped", null);
		params.put("apptype", "0");
		Recorder recorder = new Recorder();
		new FinalHttp().post("http://" + HOST + "/api", params, recorder);
		// Nothing is delivered right after post, since the answer can only arrive through the main
		// looper.
		assertEquals(0, recorder.calls.size());
		await(recorder);
		// The value is percent-encoded as UTF-8, with the space as + and & as %26, and the fields
		// keep the order they were put in.
		assertEquals("POST /api appkey=%E7%A5%88%E7%A6%8F+%E6%98%8E%E7%81%AF%261&apptype=0", mRequest);
		assertEquals("[main:success {\"status\":1}, main:finished]", recorder.calls.toString());
	}

	@Test
	public void errorStatusGivesFailureWithCodeAndBody() throws Exception {
		Recorder recorder = new Recorder();
		new FinalHttp().get("http://" + HOST + "/missing?id=3", recorder);
		await(recorder);
		// The trailing space comes from the GET's empty body.
		assertEquals("GET /missing?id=3 ", mRequest);
		assertEquals("[main:failure 404 没有这一页, main:finished]", recorder.calls.toString());
	}
}
