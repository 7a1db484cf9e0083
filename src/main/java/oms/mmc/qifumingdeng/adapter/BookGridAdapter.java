/*
 * Shows book names three to a row in a list-type view and opens the reader for a tapped book.
 * getCount returns the number of rows, and getView maps row n to book indexes 3n, 3n+1 and 3n+2.
 * It fills the first slot of every row, hides the second and third frames when the names run out,
 * and reattaches click listeners on each bind. Each listener calls openBook with its book's index,
 * which starts BookReaderActivity with that index in the "bookPosition" extra.
 */
package oms.mmc.qifumingdeng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.BookReaderActivity;
import oms.mmc.qifumingdeng.util.GridAdapterHold;
import oms.mmc.util.L;

/**
 * 书籍展示的
 */
public class BookGridAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	String[] booknames;
	/**
	 * Index of the third slot, written by getView when a row has a second book and read by the
	 * third text's click listener for logging.
	 */
	int position3;

	public BookGridAdapter(Context context, String[] booknames) {
		this.context = context;
		this.booknames = booknames;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row still gets a row: 7 names give 7/3 = 2 plus 1, so 3
		// rows, while 6 names give 2 rows and an empty array gives 0.
		if (booknames.length % 3 != 0) {
			return booknames.length / 3 + 1;
		} else {
			return booknames.length / 3;
		}
	}

	@Override
	public Object getItem(int position) {
		return booknames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convView = convertView;
		// Views are found once and cached in the holder tag, so recycled rows skip findViewById.
		if (convertView == null) {
			// 生成自定义的listview
			convView = inflater.inflate(
					R.layout.qifumingdeng_book_item_layout, null);
			GridAdapterHold hold = new GridAdapterHold();
			hold.framBook1 = (FrameLayout) convView.findViewById(R.id.fram1);
			hold.framBook2 = (FrameLayout) convView.findViewById(R.id.fram2);
			hold.framBook3 = (FrameLayout) convView.findViewById(R.id.fram3);
			hold.txtBookName1 = (TextView) convView.findViewById(R.id.text1);
			hold.txtBookName2 = (TextView) convView.findViewById(R.id.text2);
			hold.txtBookName3 = (TextView) convView.findViewById(R.id.text3);
			convView.setTag(hold);
		}
		GridAdapterHold hold = (GridAdapterHold) convView.getTag();
		// Equals 3 * position, so row 2 uses indexes 6, 7 and 8; the rounded-up row count
		// guarantees this first index exists.
		int position1 = (position + 1) * 3 - 3;
		hold.txtBookName1.setText(booknames[position1]);
		int position2 = (position + 1) * 3 - 2;
		// With 7 names, row 2 has position2 = 7, which is not below 7, so both the second and
		// third frames are hidden.
		if (position2 < booknames.length) {
			hold.framBook2.setVisibility(View.VISIBLE);
			hold.txtBookName2.setText(booknames[position2]);
			position3 = (position + 1) * 3 - 1;
			if (position3 < booknames.length) {
				// A recycled row view may come from a short row, so frames are shown again here.
				hold.framBook3.setVisibility(View.VISIBLE);
				hold.txtBookName3.setText(booknames[position3]);
			} else {
				hold.framBook3.setVisibility(View.GONE);
			}
		} else {
			hold.framBook2.setVisibility(View.GONE);
			hold.framBook3.setVisibility(View.GONE);
		}
		/* 文字1点击 */
		addButtonListen1(convView, position1);
		// 文字2点击
		addButtonListen2(convView, position2);
		// 文字3点击
		addButtonListen3(convView, position3);
		return convView;
	}

	/**
	 * Listeners are replaced on every bind so that a recycled row opens the book of its current
	 * row; the index is captured as a final value.
	 */
	public void addButtonListen1(View convView, final int posi) {
		TextView textView = (TextView) convView.findViewById(R.id.text1);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBook(posi);
			}

		});
	}

	public void addButtonListen2(View convView, final int posi) {
		TextView textView = (TextView) convView.findViewById(R.id.text2);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBook(posi);
			}

		});
	}

	public void addButtonListen3(View convView, final int posi) {
		TextView textView = (TextView) convView.findViewById(R.id.text3);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the field's value at click time, which comes from the latest getView call
				// and not from this listener's captured index.
				L.d(String.valueOf(position3));
				openBook(posi);

			}

		});
	}

	/**
	 * 点击文字跳转至该书目录
	 */
	public void openBook(int position) {
		// The context given to the constructor is used to start the activity.
		Intent intent = new Intent(context, BookReaderActivity.class);
		intent.putExtra("bookPosition", position);
		context.startActivity(intent);
	}

}
