/*
 * Walks the app from its launcher activity, found through the package manager, across at most four
 * screens, printing each one's view tree to standard output. After each screen the main looper
 * advances 4 s so timed hand-offs fire, and the activity started next is built in turn; the walk
 * ends when nothing was started. It asserts nothing, so only an exception fails it.
 */
package oms.mmc.qifumingdeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a phone would (README: mvn -q test -Dtest=AppLauncher ...): the launcher
 * activity through the manifest's application class, then each screen it hands over to, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The four-screen cap bounds screens that keep starting one another.
		for (int screen = 0; screen < 4 && activity != null; screen++) {
			print(activity);
			// Four seconds of looper time covers the splash's 3 s hand-off.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			// Only the first queued start is followed.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Prints depth first, indenting two spaces per level.
	 */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// getResourceEntryName throws for ids that are not resource entries, so the raw
				// number is printed instead.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" #").append(view.getId());
			}
		}
		// Text is printed only when non-empty.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
