package oms.mmc.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 25: link markup "$T<n>#name#$" becomes the name, linked to entry n of datas/market_url.json.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlManagerFactoryTest {

	@Test
	public void marketMarkupBecomesLinkedNameAndOtherDollarsStay() {
		Context context = RuntimeEnvironment.getApplication();
		SpannableStringBuilder text = new UrlManagerFactory(context)
				.getTextSpannableString("花$5请灯，再去$T1#灵机商城#$看看");
		assertEquals("花$5请灯，再去灵机商城看看", text.toString());
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		assertEquals("灵机商城", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

		spans[0].onClick(new TextView(context));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://m.fortune-site.example/Shop", open.getDataString());
	}
}
