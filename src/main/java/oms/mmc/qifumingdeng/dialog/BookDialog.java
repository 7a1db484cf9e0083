/*
 * Shows a dialog with a grid of book names read from a string array resource and a close button
 * that cancels the dialog.
 */
package oms.mmc.qifumingdeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.adapter.BookGridAdapter;

public class BookDialog extends Dialog {

	SharedPreferences shar;
	String[] booknames;
	String[] bookcontent;

	public BookDialog(Context context, int theme) {
		super(context, theme);
		// The context is kept for initView, which needs it after onCreate for preferences,
		// resources and the adapter.
		this.context = context;
	}

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_book_dialog_layout);
		initView();
	}

	private void initView() {
		shar = context.getSharedPreferences("qifumingdeng",
				context.MODE_PRIVATE);
		ImageButton btnCancle = (ImageButton) findViewById(R.id.btnXiao);
		// 其它所有经书
		booknames = context.getResources().getStringArray(
				R.array.qifumingdeng_booknames);
		GridView gvBook = (GridView) findViewById(R.id.gv_book);
		// The names reach BookGridAdapter in the order the resource array lists them.
		BookGridAdapter adapter = new BookGridAdapter(context, booknames);
		gvBook.setAdapter(adapter);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so any cancel listener set on the dialog also
				// runs.
				cancel();
			}
		});
	}

}
