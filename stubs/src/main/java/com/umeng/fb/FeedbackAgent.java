// Stand-in for Umeng's user feedback service (com.umeng.fb). The real service sends feedback to
// Umeng's servers and fetches the developers' replies; that service can't be reached here, so this
// keeps what the user writes on the device as unsent and reports that no reply can be fetched.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackAgent {

	private static final String PREFS = "umeng_feedback_standin";
	private static final String KEY_UNSENT = "unsent";
	private static final String KEY_SYNC_COUNT = "sync_count";

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Asks for new replies. The service is unreachable, so none arrive: returns 0 and counts the
	 * attempt.
	 */
	public int syncReplies() {
		SharedPreferences sp = prefs();
		sp.edit().putInt(KEY_SYNC_COUNT, sp.getInt(KEY_SYNC_COUNT, 0) + 1).commit();
		return 0;
	}

	public int getSyncCount() {
		return prefs().getInt(KEY_SYNC_COUNT, 0);
	}

	/**
	 * Opens the feedback form (a dialog with one text field). "Send" keeps a non-empty text as
	 * unsent feedback on the device and says it could not be sent.
	 */
	public AlertDialog openFeedback() {
		final EditText input = new EditText(mContext);
		input.setHint("Your feedback");
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("Feedback")
				.setView(input)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String text = input.getText().toString().trim();
						if (TextUtils.isEmpty(text)) {
							return;
						}
						keepUnsent(text);
						Toast.makeText(mContext, "Feedback service unavailable; kept on this device",
								Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
		dialog.show();
		return dialog;
	}

	private void keepUnsent(String text) {
		SharedPreferences sp = prefs();
		String old = sp.getString(KEY_UNSENT, "");
		sp.edit().putString(KEY_UNSENT, old.length() == 0 ? text : old + "\n" + text).commit();
	}

	/**
	 * The feedback texts kept on the device, oldest first, one per line.
	 */
	public String getUnsentFeedback() {
		return prefs().getString(KEY_UNSENT, "");
	}
}
