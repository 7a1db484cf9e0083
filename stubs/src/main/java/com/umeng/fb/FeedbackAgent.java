// Stand-in for Umeng's user feedback service (com.umeng.fb). The real service sends feedback to
// Umeng's servers and fetches the developers' replies; that service can't be reached here, so no
// reply arrives and what the user writes is not sent (the form says so).
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackAgent {

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	/** Asks for new replies: the service is unreachable, so none arrive. */
	public void syncReplies() {
	}

	/**
	 * Opens the feedback form (a dialog with one text field). "Send" says the feedback could not
	 * be sent.
	 */
	public void openFeedback() {
		EditText input = new EditText(mContext);
		input.setHint("Your feedback");
		new AlertDialog.Builder(mContext)
				.setTitle("Feedback")
				.setView(input)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Toast.makeText(mContext, "Feedback service unavailable; not sent", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
