/*
 * Tests how UrlManagerFactory parses markup and how it syncs links. The parsing tests pass strings
 * straight to getTextSpannableString and getFuMapsFromText. The sync test serves a version file
 * and a links file from FileHost and waits for the constructor's background sync to write
 * market_url.json in the datas directory. It then counts requests to show that an unchanged
 * version is not downloaded a second time. HOST is stopped after every test.
 */
package oms.mmc.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import stubserver.FileHost;

/**
 * Link markup "$T<n>#name#$" becomes the name, linked to entry n of datas/market_url.json,
 * which a daily sync with the links server replaces when it has a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlManagerFactoryTest {

	@Test
	public void marketMarkupBecomesLinkedNameAndOtherDollarsStay() {
		Context context = RuntimeEnvironment.getApplication();
		SpannableStringBuilder text = new UrlManagerFactory(context)
				.getTextSpannableString("花$5请灯，再去$T1#灵机商城#$看看");
		// Only the $T1#...#$ markup is replaced by its name; a dollar sign followed by a plain
		// digit stays as text.
		assertEquals("花$5请灯，再去灵机商城看看", text.toString());
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		// The single span covers exactly the inserted name.
		assertEquals("灵机商城", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

		spans[0].onClick(new TextView(context));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping the span opens ACTION_VIEW on entry 1's address from the bundled links file.
		assertEquals("http://m.fortune-site.example/Shop", open.getDataString());
	}

	@Test
	public void charmMapOfTextWithAnEmptyCharmName() throws Exception {
		final UrlManagerFactory factory = new UrlManagerFactory(RuntimeEnvironment.getApplication());
		// Runs on another thread with a five-second limit, so a hang fails the test; the empty
		// name in entry 1 must not stop entry 2 from mapping to its name.
		Future<Map<String, String>> maps = Executors.newSingleThreadExecutor().submit(() -> factory.getFuMapsFromText("$F1##$，$F2#灵符#$"));
		assertEquals("灵符", maps.get(5, TimeUnit.SECONDS).get("2"));
	}

	@After
	public void stopServer() {
		FileHost.stop(HOST);
	}

	private static final String HOST = "urls.example";

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, draining the main looper each round,
	 * then checks the condition one last time so a timeout fails.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void dailySyncStoresAndUsesNewerLinksOnly() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		FileHost.register(HOST);
		// The version file names version 10 and where to fetch it; the links file holds a single
		// entry.
		FileHost.put(HOST, "/sync/version.json", "{\"T_version\":10,\"T_url\":\"http://" + HOST + "/sync/t10.json\"}");
		FileHost.put(HOST, "/sync/t10.json", "{\"version\":10,\"datas\":[{\"url\":\"http://m.portal.example/shop\",\"market\":\"\"}]}");
		// The sync stores the links here, and the wait ends once the file contains version 10.
		final File stored = new File(context.getDir("datas", Context.MODE_PRIVATE), "market_url.json");
		UrlManagerFactory factory = new UrlManagerFactory(context);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("\"version\":10");
			}
		});
		// The link now comes from the stored file, where entry 1 is the first element of datas.
		SpannableStringBuilder text = factory.getTextSpannableString("$T1#商城#$");
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(new TextView(context));
		assertEquals("http://m.portal.example/shop",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// a day later the server still has version 10: its version is read, the links are not fetched again
		final SharedPreferences sp = context.getSharedPreferences("url_manager_file", Context.MODE_PRIVATE);
		// Resetting last_sync to 0 makes the next factory treat the daily sync as due.
		sp.edit().putLong("last_sync", 0).commit();
		// The constructor alone starts the sync, so the instance itself is not kept.
		new UrlManagerFactory(context);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getLong("last_sync", 0) != 0;
			}
		});
		Thread.sleep(300); // time for a links request, were one made
		shadowOf(Looper.getMainLooper()).idle();
		// Two version reads, one per sync, but only one links download, because the second sync
		// found version 10 already stored.
		assertEquals(2, FileHost.hits(HOST, "/sync/version.json"));
		assertEquals(1, FileHost.hits(HOST, "/sync/t10.json"));
	}
}
