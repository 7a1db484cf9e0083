/*
 * Binds one row per image id: title and description come from string arrays at the same position,
 * and the image is either decoded, scaled and set as the background, or set directly as the image
 * resource. Tapping a row opens a ShowDialog with that position's info string. The three string
 * arrays must each be at least as long as the image id array.
 */
package oms.mmc.qifumingdeng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.DengFoActivity;
import oms.mmc.qifumingdeng.dialog.ShowDialog;
import oms.mmc.qifumingdeng.util.AdapterHold;

/**
 * 佛像介绍页面的
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private Integer[] minagesids;
	private LayoutInflater layinflat;
	/**
	 * When true, the context must be a DengFoActivity, because getView casts it to call
	 * scaleBitmap.
	 */
	private boolean minDisplay;
	/**
	 * Holds the last position bound by getView, which is not necessarily the row on screen or the
	 * row tapped.
	 */
	public int benPosition;

	public ImageAdapter(Context context, Integer[] minagesids, boolean minDisplay) {
		this.context = context;
		this.minagesids = minagesids;
		this.minDisplay = minDisplay;
		layinflat = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return minagesids.length;
	}

	@Override
	public Object getItem(int position) {
		return minagesids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View convView = convertView;
		if(convertView == null) {
			// 生成自定义的listview
			convView = layinflat.inflate(R.layout.qifumingdeng_foxiang_jieshao_item_layout, null);
			AdapterHold hold = new AdapterHold();
			hold.imgView = (ImageView)convView.findViewById(R.id.imgFoXiang);
			hold.txtTitle = (TextView)convView.findViewById(R.id.txtMiaoTitle);
			hold.txtContent = (TextView)convView.findViewById(R.id.txtMiao);
			convView.setTag(hold);
		}
		AdapterHold hold = (AdapterHold)convView.getTag();
		// The resource arrays are indexed by the same position as the image ids; an array shorter
		// than the id array throws ArrayIndexOutOfBoundsException for the later rows.
		hold.txtTitle.setText(context.getResources().getStringArray(R.array.qifumingdeng_content_miao_title)[position]);
		hold.txtContent.setText(context.getResources().getStringArray(R.array.qifumingdeng_miao_content)[position]);
		if(minDisplay){
			// The raw resource is decoded to a bitmap, and the stream is closed with any
			// IOException ignored before the bitmap is scaled to 100 by 130.
			InputStream in = context.getResources().openRawResource(minagesids[position]);
			Bitmap bm = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
			}
			BitmapDrawable newDrawable = ((DengFoActivity)context).scaleBitmap(bm, 100, 130);
			// The scaled drawable goes on the background, while the other branch sets the image
			// source.
			hold.imgView.setBackgroundDrawable(newDrawable);
		}else{
			hold.imgView.setImageResource(minagesids[position]);
		}
		
		benPosition = position;
		// The listener is recreated on each bind so that a recycled view shows the dialog for its
		// current position.
		convView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String foxiangStr = context.getResources().getStringArray(R.array.qifumingdeng_foxiang_info)[position];
				ShowDialog dialog = new ShowDialog(context, R.style.qifumingdeng_MyDialog, foxiangStr, true);
				// Touching outside the dialog dismisses it.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		return convView;
	}
}
