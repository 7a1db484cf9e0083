/*
 * Checks the fragment base classes as a library caller uses them: a Host activity with a bare
 * FrameLayout receives fragments through replaceFragment, and NamesFragment builds a ListView from
 * SimpleAdapter and a ViewBuilder. The first test checks the rows, the updating of a recycled row,
 * event logging and the top back button popping the fragment. The second checks that
 * WebBrowserFragment loads its URL with no top bar or ad, and that the back key walks the web
 * history before it leaves the fragment. executePendingTransactions follows each replaceFragment
 * so that the fragment's views exist before they are looked up.
 */
package oms.mmc.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import oms.mmc.R;
import oms.mmc.app.adapter.SimpleAdapter;
import oms.mmc.app.adapter.ViewBuilder;

/**
 * The fragment base classes (BaseMMCFragmentActivity, BaseMMCFragment, WebBrowserFragment)
 * and app/adapter's SimpleAdapter, as a library caller puts them together.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentBaseTest {

	/**
	 * A minimal host whose content is only an empty FrameLayout.
	 */
	public static class Host extends BaseMMCFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new FrameLayout(this));
		}
	}

	/** A framed fragment listing names through SimpleAdapter. */
	public static class NamesFragment extends BaseMMCFragment {
		/**
		 * Counts onCreateView calls, so the test can show that a recycled row is not built again.
		 */
		int created;
		SimpleAdapter<String> adapter;

		@Override
		public View getFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The ViewBuilder splits row work in two: onCreateView only makes a bare TextView, and
			// onUpdateView writes the numbered text.
			adapter = new SimpleAdapter<String>(inflater, new ViewBuilder<String>() {
				@Override
				public View onCreateView(LayoutInflater inflater, int position, String data) {
					created++;
					return new TextView(inflater.getContext());
				}

				@Override
				public void onUpdateView(View view, int position, String data) {
					((TextView) view).setText((position + 1) + ". " + data);
				}
			}) {
				{
					// An instance initializer fills the data set while the adapter is built,
					// before the list ever reads it.
					mDataSet.addAll(Arrays.asList("观音", "文殊", "普贤"));
				}
			};
			ListView list = new ListView(inflater.getContext());
			// Reuses an existing resource id so the list can be found both from the fragment and
			// from the host.
			list.setId(R.id.mmwidget_multi_pay_list);
			list.setAdapter(adapter);
			return list;
		}

		@Override
		protected void setupTopTitle(TextView textview) {
			textview.setText("names");
		}
	}

	private static Host host() {
		return Robolectric.buildActivity(Host.class).setup().get();
	}

	@Test
	public void framedFragmentShowsRowsFromItsViewCreatorAndTopBackPopsIt() {
		Host host = host();
		NamesFragment names = new NamesFragment();
		host.replaceFragment(names);
		host.getSupportFragmentManager().executePendingTransactions();

		ListView list = (ListView) names.findViewById(R.id.mmwidget_multi_pay_list);
		// Finding the same list from the host shows that the fragment's view was placed in the
		// activity's hierarchy.
		assertSame(list, host.findViewById(R.id.mmwidget_multi_pay_list));
		assertEquals("names", names.getTopBarView().getTopTextView().getText().toString());
		// Measuring and laying out at 480x800 makes the ListView create its rows; without a layout
		// it has no children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(3, list.getChildCount());
		// Row text is position + 1 and the name, so position 1 shows "2. 文殊".
		assertEquals("2. 文殊", ((TextView) list.getChildAt(1)).getText().toString());
		// a recycled row is updated, not created again
		int made = names.created;
		// Passing row 0 as the convert view for position 2 must return that same view with its
		// text rewritten and no new onCreateView call.
		View row = names.adapter.getView(2, list.getChildAt(0), list);
		assertSame(list.getChildAt(0), row);
		assertEquals("3. 普贤", ((TextView) row).getText().toString());
		assertEquals(made, names.created);

		// a labelled timed event from the fragment begins as one
		ShadowLog.clear();
		names.onEventBegin("light", "lamp");
		// ShadowLog captures the log, and the first entry under this tag must be the begin of the
		// labelled event.
		assertEquals("eventBegin light lamp", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);

		// the top bar's back button pops the fragment first, the screen stays
		names.getTopBarView().getLeftButton().performClick();
		assertFalse(names.isAdded());
		assertFalse(host.isFinishing());
	}

	@Test
	public void webBrowserFragmentLoadsItsUrlAndBackWalksItsHistoryFirst() {
		Host host = host();
		WebBrowserFragment web = new WebBrowserFragment();
		String url = "http://m.fortune-site.example/Shop";
		web.setData(url);
		host.replaceFragment(web);
		host.getSupportFragmentManager().executePendingTransactions();
		// Lets the host pass its key events to the fragment, which is how the back key reaches the
		// web view.
		host.registerKeyEvent(web);

		WebView webView = (WebView) host.findViewById(R.id.layout_webview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, web.getTopBarView().getVisibility()); // the browser has no top bar
		assertEquals(View.GONE, web.getAdView().getVisibility()); // no "isshowad"

		// a second page was opened
		shadowOf(webView).pushEntryToHistory(url);
		shadowOf(webView).pushEntryToHistory(url + "/2");
		// The fragment consumes the back key by calling goBack once, so it stays added.
		assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(web.isAdded());
		// no history left: the key goes on to the screen
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(web.isAdded());
	}
}
